/*
 * Handles the two buttons of ReviewPromptDialog. Kind 0 just closes it; any other kind requests
 * the in-app review unless one was already requested in this run, then records ReviewAgreed and
 * closes.
 */
package com.norrania.studi

import android.view.View
import callbacks.TaggedCallback
import com.google.android.play.core.review.ReviewManagerFactory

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
                        val reviewManager = ReviewManagerFactory.create(reviewContext)
                        val requestReviewFlow = reviewManager.requestReviewFlow()
                        requestReviewFlow.addOnCompleteListener(
                            TaggedCallback(22, reviewManager, dialog),
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Set even when creating or starting the request threw, since the catch only
                    // prints the stack trace.
                    reviewRequested = true
                    dialog.preferences.edit().putBoolean("ReviewAgreed", true).apply()
                }
                dialog.dismiss()
            }
        }
    }
}
