package com.norrania.studi

import android.view.View
import callbacks.TaggedCallback
import com.norrania.studi.ui.chat.ChatController

/**
 * kind 0 (NO) only dismisses. Any other kind requests a review at most once, then dismisses.
 */
internal class ReviewDialogClickListener(private val dialog: ReviewPromptDialog, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> dialog.dismiss()
            else -> {
                if (!reviewRequested) {
                    try {
                        val activity = dialog.activity
                        val reviewContext = activity.applicationContext ?: activity
                        val chatController = ChatController(w1.f(reviewContext))
                        val requestReviewFlow = chatController.requestReviewFlow()
                        requestReviewFlow.addOnCompleteListener(
                            TaggedCallback(22, chatController, dialog),
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This is set even when starting the review threw. A failed attempt is
                    // therefore not retried and still records ReviewAgreed.
                    reviewRequested = true
                    dialog.preferences3.edit().putBoolean("ReviewAgreed", true).apply()
                }
                dialog.dismiss()
            }
        }
    }
}
