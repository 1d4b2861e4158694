/*
 * Drives one step of a multi-field prompt on the home screen. Each click stores the current
 * field's text at HomeFragment.selectedPosition. It then either advances to the next field by
 * hiding the overlay and showing the prompt dialog again, or, on the last field, fills the
 * template and opens chat. The fragment holds the shared progress, and count is compared for
 * equality only, so selectedPosition must start below count.
 */
package app.ads

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.home.HomeFragment
import kotlin.jvm.internal.Ref

/**
 * Collects one typed answer per click into selectedItems. After count answers it passes
 * ref.element through String.replace with the "[n]" tokens and opens chat. Both action branches do
 * the same work.
 */
class HomeInputListener(
    private val fragment: HomeFragment,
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
                // add(index, value) inserts and shifts later entries. A null field records the
                // text "null", since toString on a null receiver yields that string.
                fragment.selectedItems
                    .add(fragment.selectedPosition, text?.text.toString())
                val nextStep = fragment.selectedPosition + 1
                // Example with count 2: the first click stores at 0 and moves to 1; the second
                // stores at 1, reaches 2 and completes.
                if (nextStep == count) {
                    // replace swaps every occurrence of each "[i]", so a template "Draw [0] with
                    // [1]" and answers "cats" and "kids" becomes "Draw cats with kids".
                    fragment.selectedItems.forEachIndexed { index, input ->
                        ref.element = ref.element.replace("[$index]", input)
                    }
                    // pendingImage is compared with true, so null and false both open chat with
                    // false.
                    if (fragment.pendingImage == true) fragment.openChat(ref.element, true)
                    else fragment.openChat(ref.element, false)
                } else {
                    fragment.selectedPosition = nextStep
                    layout.visibility = View.GONE
                    fragment.showPromptDialog(list, prompt)
                }
            }

            else -> {
                fragment.hideKeyboard()
                fragment.selectedItems
                    .add(fragment.selectedPosition, text?.text.toString())
                val nextStep = fragment.selectedPosition + 1
                if (nextStep == count) {
                    fragment.selectedItems.forEachIndexed { index, input ->
                        ref.element = ref.element.replace("[$index]", input)
                    }
                    if (fragment.pendingImage == true) fragment.openChat(ref.element, true)
                    else fragment.openChat(ref.element, false)
                } else {
                    fragment.selectedPosition = nextStep
                    layout.visibility = View.GONE
                    fragment.showPromptDialog(list, prompt)
                }
            }
        }
    }
}
