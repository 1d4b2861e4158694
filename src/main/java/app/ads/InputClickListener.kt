/*
 * Handles the confirm click of one prompt field for either HomeFragment or ExploreFragment, chosen
 * by action. Actions 0 and 1 use Home's selectedItems, selectedPosition and openChat; 2 and the
 * rest use Explore's pendingItems, step and openChatWithPrompt. Actions 0 and 2 take the answer
 * from ref.element and fill the template held in the text Ref. Action 1 and the rest read the
 * answer from an EditText in text and fill ref instead. Each branch checks the fragment type
 * first, so with a mismatched fragment the click does nothing.
 */
package app.ads

import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment
import com.norrania.studi.ui.home.HomeFragment
import kotlin.jvm.internal.Ref

class InputClickListener(
    private val fragment: Fragment,
    private val text: Any?,
    private val count: Int,
    private val ref: Ref.ObjectRef<String>,
    private val layout: ConstraintLayout,
    private val list: List<Dialog>,
    private val prompt: PromptBoxe,
    private val action: Int
) :
    View.OnClickListener {

    /**
     * Only reorders arguments: the answer holder comes second and the template holder fourth.
     * Being more specific than the primary's Any? parameter, it is the one picked when a Ref is
     * passed second.
     */
    constructor(
        fragment: Fragment,
        ref: Ref.ObjectRef<String>,
        count: Int,
        text: Ref.ObjectRef<String>,
        layout: ConstraintLayout,
        list: List<Dialog>,
        prompt: PromptBoxe,
        action: Int
    ) :
            this(fragment, text as Any?, count, ref, layout, list, prompt, action)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                if (fragment is HomeFragment) {
                    // text must be a Ref.ObjectRef here; any other object fails the cast with
                    // ClassCastException.
                    val text = text as Ref.ObjectRef<String>
                    fragment.selectedItems
                        .add(fragment.selectedPosition, ref.element)
                    val nextStep = fragment.selectedPosition + 1
                    if (nextStep == count) {
                        // All inputs collected, replace placeholders with actual values
                        fragment.selectedItems.forEachIndexed { index, input ->
                            text.element =
                                text.element.replace("[$index]", input)
                        }
                        if (fragment.pendingImage == true) fragment.openChat(text.element, true)
                        else fragment.openChat(text.element, false)
                    } else {
                        fragment.selectedPosition = nextStep
                        layout.visibility = View.GONE
                        fragment.showPromptDialog(list, prompt)
                    }
                }
            }

            1 -> {
                if (fragment is HomeFragment) {
                    // text is cast to a nullable EditText, so a null value is allowed and records
                    // "null" as the answer, while a non-EditText fails the cast.
                    val text = text as EditText?
                    fragment.hideKeyboard()
                    fragment.selectedItems
                        .add(fragment.selectedPosition, text?.text.toString())
                    val nextStep = fragment.selectedPosition + 1
                    // Example with count 1: the first click stores at index 0 and nextStep 1
                    // equals count, so the template is filled at once.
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

            2 -> {
                if (fragment is ExploreFragment) {
                    val text = text as Ref.ObjectRef<String>
                    // Same flow as action 0, driven by ExploreFragment's pendingItems and step and
                    // ending in openChatWithPrompt.
                    fragment.pendingItems.add(fragment.step, ref.element)
                    val nextStep = fragment.step + 1
                    if (nextStep == count) {
                        // All inputs collected, replace placeholders with actual values
                        fragment.pendingItems.forEachIndexed { index, input ->
                            text.element =
                                text.element.replace("[$index]", input)
                        }
                        // pendingImage decides openChatWithPrompt's second argument.
                        if (fragment.pendingImage == true) fragment.openChatWithPrompt(text.element, true)
                        else fragment.openChatWithPrompt(text.element, false)
                    } else {
                        fragment.step = nextStep
                        layout.visibility = View.GONE
                        // showInputDialog shows the Explore prompt again so the user fills the
                        // next field, which is now stored at index step.
                        fragment.showInputDialog(list, prompt)
                    }
                }
            }

            else -> {
                if (fragment is ExploreFragment) {
                    val text = text as EditText?
                    fragment.hideKeyboard()
                    // As in action 1, the typed text is inserted at step and the template lives in
                    // ref.
                    fragment.pendingItems.add(fragment.step, text?.text.toString())
                    val nextStep = fragment.step + 1
                    if (nextStep == count) {
                        fragment.pendingItems.forEachIndexed { index, input ->
                            ref.element = ref.element.replace("[$index]", input)
                        }
                        if (fragment.pendingImage == true) fragment.openChatWithPrompt(
                            ref.element,
                            true
                        )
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
}
