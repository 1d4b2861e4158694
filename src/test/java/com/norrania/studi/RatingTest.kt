/*
 * Covers the rating dialog that MainActivity shows a returning user who has not agreed to review.
 * Two OK taps request an in-app review, save "ReviewAgreed" in the "subs" prefs and close the
 * dialog. No then OK instead opens a mail chooser for feedback and saves nothing. The @Before hook
 * marks the user as returning and clears reviewRequested, which the assertions read.
 */
package com.norrania.studi

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    /**
     * A getter, so each use fetches the prefs again.
     */
    private val subs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("subs", Context.MODE_PRIVATE)

    @Before
    fun returningUser() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            .edit().putBoolean("isFirstLaunch", false).commit()
        // Cleared before each test so the assertions see only the request made in that test.
        reviewRequested = false
    }

    /** MainActivity opens the rating prompt for a user who has not agreed to review. */
    private fun ratingDialog(): Pair<MainActivity, RatingDialog> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The latest dialog shown is cast, so this fails if anything other than a RatingDialog was
        // shown last.
        return activity to ShadowDialog.getLatestDialog() as RatingDialog
    }

    @Test
    fun okThenOkRequestsOneReviewAndRecordsIt() {
        val (_, dialog) = ratingDialog()
        dialog.findViewById<View>(R.id.button_ok).performClick()
        // The first OK switches the dialog to its first-step title.
        assertEquals(dialog.context.getString(R.string.rate_title_first_step), dialog.findViewById<TextView>(R.id.text_title).text)
        dialog.findViewById<View>(R.id.button_ok).performClick()
        // Runs posted work so the review request and the save have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reviewRequested)
        assertTrue(subs.getBoolean("ReviewAgreed", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noThenOkOpensTheFeedbackMailChooser() {
        val (activity, dialog) = ratingDialog()
        dialog.findViewById<View>(R.id.button_no).performClick()
        dialog.findViewById<View>(R.id.button_ok).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra with only a key is deprecated from API 33.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertFalse(reviewRequested)
        // The feedback path neither requests a review nor records agreement.
        assertFalse(subs.getBoolean("ReviewAgreed", false))
    }
}
