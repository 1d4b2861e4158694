/*
 * Shows the subscribe prompt on the given FragmentActivity, with a watch-ad button only when
 * MainActivity holds a non-null rewarded ad. The description text matches that choice, and the
 * ad's paid-event listener is set with the analytics instance. The subscribe and watch-ad buttons
 * each get an AdOrSubscribeClickListener, and the close button gets a ClickActionListener.
 */
package com.norrania.studi

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.analytics.FirebaseAnalyticsHolder
import callbacks.TaggedCallback
import app.onboarding.ClickActionListener

/**
 * The dialog is attached to fragmentActivity, while mainActivity supplies the rewarded ad and is
 * passed to the listeners.
 */
internal class SubscribeDialog(private val mainActivity: MainActivity, private val fragmentActivity: FragmentActivity) : Dialog(
    fragmentActivity,
) {
    private lateinit var buttonSubscribe: TextView
    private lateinit var buttonWatchAd: TextView
    private lateinit var closeButton: ImageView
    private lateinit var textSubscribe: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_subscribe)

        // Buttons
        buttonSubscribe = findViewById<TextView>(R.id.buttonContinue)
        buttonWatchAd = findViewById<TextView>(R.id.buttonWatchAd)
        closeButton = findViewById<ImageView>(R.id.closeButton)
        textSubscribe = findViewById<TextView>(R.id.textSubscribe)

        // Checked only once, when the dialog is created; an ad that arrives later does not make
        // the button appear.
        if (mainActivity.rewardedAd == null) {
            buttonWatchAd.visibility = View.GONE
            textSubscribe.setText(R.string.dialog_description_break)
        } else {
            buttonWatchAd.visibility = View.VISIBLE
            textSubscribe.setText(R.string.dialog_description_break_ad)
        }

        val firebaseAnalytics = FirebaseAnalyticsHolder.getAnalytics()
        // Because of the safe call, no listener is set when there is no ad.
        mainActivity.rewardedAd?.onPaidEventListener = TaggedCallback(
            19,
            firebaseAnalytics,
            mainActivity,
        )

        // Handle watch ad button click
        buttonWatchAd.setOnClickListener(
            AdOrSubscribeClickListener(mainActivity, this),
        )

        // Handle subscribe button click
        buttonSubscribe.setOnClickListener(
            AdOrSubscribeClickListener(this, mainActivity),
        )

        // Handle close button click
        closeButton.setOnClickListener(
            ClickActionListener(
                this,
                4,
            ),
        )
    }
}
