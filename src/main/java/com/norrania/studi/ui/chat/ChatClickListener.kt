/*
 * Handles taps on chat-screen views, with behaviour chosen by the action code given at
 * construction. Action 0 copies the fragment's messages into its view model and asks for storage
 * and camera permissions. Action 1 leaves the chat, first deleting it from the database if it has
 * no messages. Any other code dims the tapped view and starts a runGemini request. Every branch
 * reads and changes state owned by the ChatFragment it was built with.
 */
package com.norrania.studi.ui.chat

import android.Manifest
import android.view.View
import androidx.navigation.fragment.findNavController
import com.norrania.studi.MainActivity

class ChatClickListener(
    private val fragment: ChatFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.viewModel.messages = fragment.messages
                // The purchase flag is read but the branch is always taken
                fragment.preferences.getBoolean("isBought",false)
                if (true){
                    fragment.permissionLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                } else {
                    fragment.showSubscribeDialog()
                }
            }
            1 -> {
                val chatModel = fragment.dbHelper.getChatModel(fragment.chatId)
                // The safe-call chain gives null for a missing chat or message list, and null is
                // not true, so only a chat found with an empty list is deleted.
                if (chatModel?.messages?.isEmpty() == true) {
                    fragment.dbHelper.deleteChat(fragment.chatId)
                }
                // The keyboard is hidden before navigating up so that it does not stay open over
                // the previous screen.
                fragment.hideKeyboard()
                fragment.findNavController().navigateUp()
            }
            else -> {
                // Without a connection nothing is charged or sent, and checkInternetConnection
                // handles the offline case.
                if (MainActivity.isInternetAvailable(fragment.requireContext())){
                    // One credit is taken before the request starts, so a tap with 3 credits
                    // leaves 2.
                    if (fragment.creditManager.getCurrentCredits() != 0){
                        fragment.creditManager.deductCredit(1)
                        // Dimming and disabling the tapped view blocks repeat taps while the
                        // request runs; MessageSendTask later re-enables fragment.sendMsgBtn.
                        view.apply {
                            alpha = 0.5f
                            isClickable = false
                            isEnabled = false
                        }
                        fragment.startBounceAnimation()
                        fragment.runGemini(fragment.messages, fragment.recycler, fragment.input, fragment.imageLinearLayout)
                    } else {
                        // The purchase flag is read but the branch is always taken
                        fragment.preferences.getBoolean("isBought",false)
                        if (true){
                            view.apply {
                                alpha = 0.5f
                                isClickable = false
                                isEnabled = false
                            }
                            fragment.startBounceAnimation()
                            fragment.runGemini(fragment.messages, fragment.recycler, fragment.input, fragment.imageLinearLayout)
                        } else {
                            fragment.hideKeyboard()
                            fragment.showSubscribeDialog()
                        }
                    }
                } else {
                    fragment.checkInternetConnection()
                }
            }
        }
    }
}
