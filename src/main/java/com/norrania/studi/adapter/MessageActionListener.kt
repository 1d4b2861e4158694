/*
 * Serves several click actions through one listener, chosen by actionType. Mode 0 regenerates a
 * reply from the message before the given one. Mode 1 copies the message text to the clipboard and
 * shows a copy notice for two seconds. Mode 2 opens a share chooser with the text, and any other
 * mode starts a camera capture animation. owner, message and viewHolder are untyped and cast per
 * mode, so a caller must pass the types that mode expects or a ClassCastException is thrown.
 */
package com.norrania.studi.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.camera.AnimationEndCaptureListener
import com.airbnb.lottie.LottieAnimationView
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.data.Messages
import com.norrania.studi.ui.chat.ChatFragment
import com.norrania.studi.ui.textRecognition.CameraFragment
import com.safedk.android.utils.Logger

class MessageActionListener(
    val owner: Any,
    val message: Any,
    val viewHolder: Any,
    val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionType) {
            0 -> {
                val adapter = owner as ChatMessageAdapter
                val msg = message as Messages

                val controller = adapter.chatController
                val fragment = controller.chatFragment as ChatFragment

                try {
                    // The reply is regenerated from the message just before this one. If msg is
                    // first, indexOf gives 0 and the index becomes -1; if it is absent, indexOf
                    // gives -1 and the index becomes -2. In both cases the lookup throws
                    // IndexOutOfBoundsException, and the catch below only logs it, leaving credits
                    // and the UI unchanged.
                    val index = fragment.messages.indexOf(msg) - 1
                    val previousMessage = fragment.messages[index]

                    // Without a connection nothing is deducted, and checkInternetConnection is
                    // called instead.
                    if (MainActivity.isInternetAvailable(fragment.requireContext())) {
                        if (fragment.creditManager.getCurrentCredits() > 0) {
                            // One credit is taken before regen is called, but only while the count
                            // is above zero; at zero the branch below regenerates without
                            // deducting.
                            fragment.creditManager.deductCredit(1)
                            // The send button is disabled and dimmed, the loading view replaces
                            // the send view, and "isLoading" is stored in preferences before regen
                            // runs, so another send cannot be tapped while the reply is pending.
                            fragment.sendMsgBtn.apply {
                                isClickable = false
                                isEnabled = false
                                alpha = 0.5f
                            }
                            fragment.sendMsgChat.visibility = View.GONE
                            fragment.loadMsgChat.visibility = View.VISIBLE
                            fragment.preferences.edit().putBoolean("isLoading", true).apply()

                            fragment.startBounceAnimation()
                            // The last regen argument is true when the previous message has either
                            // image path; for example, a message with only imagePath2 set still
                            // passes true.
                            if (previousMessage.imagePath == null && previousMessage.imagePath2 == null) {
                                fragment.regen(
                                    fragment.messages,
                                    fragment.recycler,
                                    previousMessage,
                                    false
                                )
                            } else {
                                fragment.regen(
                                    fragment.messages,
                                    fragment.recycler,
                                    previousMessage,
                                    true
                                )
                            }
                        } else {
                            // The stored purchase flag is read but not consulted; this branch always runs.
                            fragment.preferences.getBoolean("isBought", false)
                            if (true) {
                                fragment.sendMsgBtn.apply {
                                    isClickable = false
                                    isEnabled = false
                                    alpha = 0.5f
                                }
                                fragment.sendMsgChat.visibility = View.GONE
                                fragment.loadMsgChat.visibility = View.VISIBLE
                                fragment.preferences.edit().putBoolean("isLoading", true)
                                    .apply()

                                fragment.startBounceAnimation()
                                if (previousMessage.imagePath == null && previousMessage.imagePath2 == null) {
                                    fragment.regen(
                                        fragment.messages,
                                        fragment.recycler,
                                        previousMessage,
                                        false
                                    )
                                } else {
                                    fragment.regen(
                                        fragment.messages,
                                        fragment.recycler,
                                        previousMessage,
                                        true
                                    )
                                }
                            } else {
                                fragment.hideKeyboard()
                                fragment.showSubscribeDialog()
                            }
                        }
                    } else {
                        fragment.checkInternetConnection()
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Log.e("IOBE", e.message.toString())
                }
            }

            1 -> {
                val adapter = owner as ChatMessageAdapter
                val msg = message as Messages

                val controller = adapter.chatController
                // The copy notice and its close icon are found in the controller's view, not in
                // the message row.
                val view = controller.view as View
                val copyLayout = view.findViewById<LinearLayout>(R.id.copyLayout)

                copyLayout.visibility = View.VISIBLE
                // The notice hides itself after 2000 ms, or sooner through the close icon.
                // Handler() binds to the current thread's Looper, which is the main thread inside
                // a click callback.
                Handler().postDelayed({ copyLayout.visibility = View.GONE }, 2000)

                val close = view.findViewById<ImageView>(R.id.add)
                close.setOnClickListener { copyLayout.visibility = View.GONE }
                // getSystemService may return null, hence the nullable cast and safe call. With no
                // clipboard service the copy is skipped, but the notice still shows.
                val clipboardManager =
                    (controller.chatFragment as ChatFragment).requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipData = ClipData.newPlainText("16842753", msg.text)
                clipboardManager?.setPrimaryClip(clipData)
            }

            2 -> {
                val adapter = owner as ChatMessageAdapter
                val msg = message as Messages

                val controller = adapter.chatController
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, msg.text)
                // createChooser makes the system chooser appear, so the user picks the target app
                // on each share.
                val shareIntent = Intent.createChooser(intent, "Share")
                startFragmentActivity(controller.chatFragment as ChatFragment, shareIntent)
            }

            else -> {
                val button = owner as CardView
                val lottie = message as LottieAnimationView
                val fragment = viewHolder as CameraFragment

                // The button is disabled before the animation starts, so repeated taps cannot
                // restart it.
                button.isEnabled = false
                lottie.visibility = View.VISIBLE
                lottie.playAnimation()

                // addAnimatorListener adds rather than replaces, so every click registers another
                // AnimationEndCaptureListener on the same animation view.
                lottie.addAnimatorListener(AnimationEndCaptureListener(
                    lottie,
                    button,
                    fragment
                ))
            }
        }
    }

    companion object {
        // Starts an activity from the fragment, logging the call and skipping a null intent.
        @JvmStatic
        fun startFragmentActivity(fragment: Fragment, intent: Intent?) {
            // The fixed trace string is logged before the null check, so it is written even when
            // no activity is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
