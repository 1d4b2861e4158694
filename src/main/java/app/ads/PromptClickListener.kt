/*
 * Handles a confirm click whose meaning depends on action and on the fragment type, with its
 * Any-typed arguments cast per branch. Action 0 on HomeFragment and the default branch on
 * ExploreFragment store the fragment's own input (inputText or query) as the current answer. They
 * mark pendingImage and fill the template once count answers exist. Action 1 on SavedChatFragment
 * reuses the same slots for a layout, a message list, a RecyclerView and an input field, and
 * treats count as the credit balance before sending a saved-chat message.
 */
package app.ads

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.Messages
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.chat.SavedChatFragment
import com.norrania.studi.ui.explore.ExploreFragment
import com.norrania.studi.ui.home.HomeFragment
import kotlin.jvm.internal.Ref

class PromptClickListener(
    private val fragment: Fragment,
    private val count: Int,
    private val ref: Any,
    private val layout: Any,
    private val list: Any,
    private val prompt: Any,
    private val action: Int
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                if (fragment is HomeFragment) {
                    // The Any parameters are cast to what this branch expects; any other type
                    // throws ClassCastException.
                    val ref = ref as Ref.ObjectRef<String>
                    val layout = layout as ConstraintLayout
                    val list = list as List<Dialog>
                    val prompt = prompt as PromptBoxe
                    fragment.selectedItems
                        .add(fragment.selectedPosition, fragment.inputText)
                    val nextStep = fragment.selectedPosition + 1
                    if (nextStep == count) {
                        // All inputs collected, replace placeholders with actual values
                        fragment.selectedItems.forEachIndexed { index, input ->
                            ref.element =
                                ref.element.replace("[$index]", input)
                        }
                        // The final step always opens chat with true; earlier steps have already
                        // set pendingImage for InputClickListener, which reads it.
                        fragment.openChat(ref.element, true)
                    } else {
                        fragment.pendingImage = true
                        fragment.selectedPosition = nextStep
                        layout.visibility = View.GONE
                        fragment.showPromptDialog(list, prompt)
                    }
                }
            }

            1 -> {
                if (fragment is SavedChatFragment) {
                    // Without a connection nothing is cast or charged; only the internet dialog is
                    // shown.
                    val hasInternet = MainActivity.isInternetAvailable(fragment.requireContext())
                    if (hasInternet) {
                        val ref = ref as LinearLayout
                        val layout = layout as ArrayList<Messages>
                        val list = list as RecyclerView
                        val prompt = prompt as TextInputEditText
                        // count acts as the credit balance: any nonzero value sends and deducts
                        // one credit, so count 3 charges 1 before the message goes out.
                        if (count != 0) {
                            fragment.showLoading()
                            fragment.creditManager.deductCredit(1)
                            // Disabling the send button blocks repeat taps while loading, so one
                            // click cannot send or charge twice.
                            fragment.sendSavedBtn.isClickable = false
                            fragment.sendSavedBtn.isEnabled = false
                            // The last argument is false only when ref is GONE; VISIBLE and
                            // INVISIBLE both pass true.
                            if (ref.visibility == View.GONE) fragment.sendSavedMessage(
                                layout,
                                list,
                                prompt,
                                ref,
                                false
                            )
                            else fragment.sendSavedMessage(layout, list, prompt, ref, true)
                        } else {
                            val isSubscribed = fragment.preferences.getBoolean("isBought", false)
                            // Subscribers send without any credit deduction.
                            if (isSubscribed) {
                                fragment.showLoading()
                                fragment.sendSavedBtn.isClickable = false
                                fragment.sendSavedBtn.isEnabled = false
                                if (ref.visibility == View.GONE) fragment.sendSavedMessage(
                                    layout, list, prompt, ref, false
                                )
                                else fragment.sendSavedMessage(layout, list, prompt, ref, true)
                            } else {
                                // Without credits or a subscription, the dialog is shown and the
                                // app also navigates to the subscription screen.
                                fragment.showAddCreditDialog()
                                fragment.findNavController().navigate(R.id.subscriptionFragment, null, null)
                            }
                        }
                    } else fragment.showInternetDialog()
                }
            }

            else -> {
                if (fragment is ExploreFragment) {
                    val ref = ref as Ref.ObjectRef<String>
                    val layout = layout as ConstraintLayout
                    val list = list as List<Dialog>
                    val prompt = prompt as PromptBoxe
                    // Mirrors action 0 for Explore, taking the answer from fragment.query and
                    // tracking progress in step.
                    fragment.pendingItems.add(fragment.step, fragment.query)
                    val nextStep = fragment.step + 1
                    if (nextStep == count) {
                        // All inputs collected, replace placeholders with actual values
                        fragment.pendingItems.forEachIndexed { index, input ->
                            ref.element =
                                ref.element.replace("[$index]", input)
                        }
                        fragment.openChatWithPrompt(ref.element, true)
                    } else {
                        // Marks that an earlier step was answered this way, so later steps handled
                        // by InputClickListener open chat with true.
                        fragment.pendingImage = true
                        fragment.step = nextStep
                        layout.visibility = View.GONE
                        fragment.showInputDialog(list, prompt)
                    }
                }
            }
        }
    }
}
