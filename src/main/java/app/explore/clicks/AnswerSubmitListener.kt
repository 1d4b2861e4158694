package app.explore.clicks

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment
import kotlin.jvm.internal.Ref

/**
 * Collects one typed answer per click into pendingItems. After count answers it passes
 * ref.element through String.replace with the "[n]" tokens and opens chat. Both action branches do
 * the same work.
 */
class AnswerSubmitListener(
    private val fragment: ExploreFragment,
    private val text: TextInputEditText?,
    private val count: Int,
    private val ref: Ref.ObjectRef<String>,
    private val layout: ConstraintLayout,
    private val list: List<Dialog>,
    private val prompt: PromptBoxe,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.hideKeyboard()
                fragment.pendingItems
                    .add(fragment.step, text?.text.toString())
                val nextStep = fragment.step + 1
                if (nextStep == count) {
                    fragment.pendingItems.forEachIndexed { index, input ->
                        // Each answer goes with the token for its index. For example, the second
                        // answer is paired with "[1]".
                        ref.element = ref.element.replace("[$index]", input)
                    }
                    // launchPending decides openChat's second argument. Only a value equal to true
                    // passes true.
                    if (fragment.launchPending == true) fragment.openChatWithPrompt(ref.element, true)
                    else fragment.openChatWithPrompt(ref.element, false)
                } else {
                    fragment.step = nextStep
                    layout.visibility = View.GONE
                    fragment.showInputDialog(list, prompt)
                }
            }

            else -> {
                fragment.hideKeyboard()
                fragment.pendingItems
                    .add(fragment.step, text?.text.toString())
                val nextStep = fragment.step + 1
                if (nextStep == count) {
                    fragment.pendingItems.forEachIndexed { index, input ->
                        ref.element = ref.element.replace("[$index]", input)
                    }
                    if (fragment.launchPending == true) fragment.openChatWithPrompt(ref.element, true)
                    else fragment.openChatWithPrompt(ref.element, false)
                } else {
                    fragment.step = nextStep
                    layout.visibility = View.GONE
                    fragment.showInputDialog(list, prompt)
                }
            }
        }
    }
}
