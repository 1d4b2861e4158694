package com.norrania.studi.ui.chat

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.ImageView
import com.norrania.studi.R

/** Starts the bounce of the second (kind 0) or third (kind 1) loading dot. The twin of ChatUiTask 0/1. */
class ChatAnimationTask(
    private val fragment: SavedChatFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        val dot = fragment.view?.findViewById<ImageView>(if (kind == 0) R.id.dot2 else R.id.dot3)
        ObjectAnimator.ofFloat(dot, "translationY", -20f).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }
}
