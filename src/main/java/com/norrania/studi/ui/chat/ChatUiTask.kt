/*
 * Runs small chat-screen UI steps chosen by an action code. Codes 0 and 1 only post codes 2 and 3
 * through runOnUiThread, so the hint animations always start on the UI thread. Codes 2 and 3 start
 * endless bobbing on the two hint buttons, and any other code focuses the input field.
 */
package com.norrania.studi.ui.chat

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.ImageView
import com.norrania.studi.R

class ChatUiTask(
    private val fragment: ChatFragment,
    private val action: Int // 0/1 = post hint animation 2/3 on the UI thread, 2 = hint1, 3 = hint2, else = focus input
) : Runnable {
    override fun run() {
        when (action) {
            // If the activity is already gone, activity is null and nothing is posted.
            0 -> fragment.activity?.runOnUiThread(ChatUiTask(fragment, 2))
            1 -> fragment.activity?.runOnUiThread(ChatUiTask(fragment, 3))
            // The isAdded check keeps a detached fragment from starting an animation.
            2 -> if (fragment.isAdded) {
                // Each 500 ms leg moves the button to -20 and the next leg moves it back to 0,
                // repeating without end.
                ObjectAnimator.ofFloat(fragment.view?.findViewById<ImageView>(R.id.hint1_btn), "translationY", -20f).apply {
                    duration = 500
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
            }
            3 -> if (fragment.isAdded) {
                ObjectAnimator.ofFloat(fragment.view?.findViewById<ImageView>(R.id.hint2_btn), "translationY", -20f).apply {
                    duration = 500
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
            }
            else -> fragment.input.requestFocus()
        }
    }
}
