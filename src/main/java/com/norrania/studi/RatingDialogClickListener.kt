/*
 * Drives the rating dialog as a small state machine over stepTwo and finalStep. On the first
 * screen, NO switches to a feedback screen and OK switches to a review screen; on either second
 * screen, NO closes the dialog. OK on the review screen starts the in-app review at most once per
 * run and records ReviewAgreed. OK on the feedback screen opens an email chooser with device
 * details, started through safeStartActivity.
 */
package com.norrania.studi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import callbacks.TaggedCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.safedk.android.utils.Logger

internal class RatingDialogClickListener(private val dialog: RatingDialog, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // NO on the first screen does not close the dialog; it turns it into the feedback
            // screen, marked by stepTwo true and finalStep false.
            0 -> if (dialog.stepTwo) {
                dialog.dismiss()
            } else {
                dialog.textTitle.text = dialog.context.getString(R.string.rate_title_two)
                dialog.buttonOK.text = dialog.context.getString(R.string.rate_ok_two)
                dialog.buttonNO.text = dialog.context.getString(R.string.cancel)
                dialog.mainImage.setImageResource(R.drawable.ic_mic)
                dialog.stepTwo = true
                dialog.finalStep = false
            }
            else -> {
                val isStepTwo = dialog.stepTwo
                val activity = dialog.activity
                val context: Context = activity
                if (isStepTwo) {
                    if (dialog.finalStep) {
                        // reviewRequested lives only as long as the process, so a new run can ask
                        // again, while ReviewAgreed stays in the preferences.
                        if (!reviewRequested) {
                            val reviewContext = context.applicationContext ?: context
                            val reviewManager = ReviewManagerFactory.create(reviewContext)
                            val requestReviewFlow = reviewManager.requestReviewFlow()
                            requestReviewFlow.addOnCompleteListener(
                                TaggedCallback(21, reviewManager, dialog),
                            )
                            // Set as soon as the request starts, not when it completes, so a
                            // second tap cannot start another request.
                            reviewRequested = true
                            dialog.preferences.edit().putBoolean("ReviewAgreed", true).apply()
                        }
                        dialog.dismiss()
                    } else {
                        var manufacturerPrefix = ""
                        val manufacturer = Build.MANUFACTURER
                        val model = Build.MODEL
                        // The manufacturer and a space are prefixed only when the model does not
                        // already start with it. Otherwise the model alone names the device.
                        if (!model.startsWith(manufacturer, false)) {
                            manufacturerPrefix = "$manufacturer "
                        }
                        // For manufacturer "Foo", model "Foo 5" stays "Foo 5" and model "5"
                        // becomes "Foo 5"; the match is case-sensitive, so model "foo 5" becomes
                        // "Foo foo 5".
                        val deviceName = "$manufacturerPrefix$model"
                        val androidVersion = Build.VERSION.RELEASE
                        val locale = activity.resources.configuration.locale
                        // The mailto selector limits the apps that can handle the send intent to
                        // email apps, while the send intent itself carries the recipient, subject
                        // and body.
                        val selectorIntent = Intent(Intent.ACTION_SENDTO)
                        selectorIntent.setData(Uri.parse("mailto:"))
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf<String>("support@mail.example"),
                        )
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Studi AI")
                        // The body starts with two empty lines for the user's text, followed by
                        // lines for the device, system version, app version and locale.
                        emailIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "\n\n" + "Device: " + deviceName + "\n" + "Android Version: " + androidVersion + "\n" + "App Version: " + "1.6.2" + "\n" + "Language: " + locale + "\n\n",
                        )
                        emailIntent.setSelector(selectorIntent)
                        safeStartActivity(
                            context,
                            Intent.createChooser(emailIntent, "Send email..."),
                            null,
                        )
                        dialog.dismiss()
                    }
                } else {
                    // OK on the first screen moves to the review screen; finalStep true makes the
                    // next OK request a review.
                    dialog.textTitle.text = dialog.context.getString(R.string.rate_title_first_step)
                    dialog.buttonOK.text = dialog.context.getString(R.string.rate_ok)
                    dialog.buttonNO.setText(R.string.cancel)
                    dialog.mainImage.setImageResource(R.drawable.ic_review)
                    dialog.stepTwo = true
                    dialog.finalStep = true
                }
            }
        }
    }

    companion object {
        /** Logs the call and starts the activity; a null intent is ignored. */
        fun safeStartActivity(
            context: Context,
            intent: Intent?,
            bundle: Bundle?,
        ) {
            // The log line is written before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent, bundle)
        }
    }
}
