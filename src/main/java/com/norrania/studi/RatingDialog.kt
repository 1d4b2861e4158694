/*
 * Builds a two-screen rating dialog. onCreate binds its views, opens the subs preferences and
 * gives the NO and OK buttons a RatingDialogClickListener with kinds 0 and 1. That listener
 * rewrites the texts and the two step flags, which is why the views and flags are public.
 */
package com.norrania.studi

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

/** Set once a review has been requested in this run, so the review flow starts at most once. */
var reviewRequested = false

internal class RatingDialog(val activity: MainActivity) : Dialog(activity) {
    lateinit var buttonNO: TextView
    lateinit var buttonOK: TextView
    /**
     * Read when OK is pressed on the second screen: true asks for a review, and false opens a
     * feedback email.
     */
    var finalStep = false
    lateinit var mainImage: ImageView
    lateinit var preferences: SharedPreferences
    /**
     * False on the first screen; once it is true, NO closes the dialog.
     */
    var stepTwo = false
    lateinit var textTitle: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rate)
        textTitle = findViewById<TextView>(R.id.text_title)
        buttonNO = findViewById<TextView>(R.id.button_no)
        buttonOK = findViewById<TextView>(R.id.button_ok)
        mainImage = findViewById<ImageView>(R.id.main_image)
        preferences = activity.getSharedPreferences("subs", Context.MODE_PRIVATE)
        buttonNO.setOnClickListener(
            RatingDialogClickListener(
                this,
                0,
            ),
        )
        buttonOK.setOnClickListener(
            RatingDialogClickListener(
                this,
                1,
            ),
        )
    }
}
