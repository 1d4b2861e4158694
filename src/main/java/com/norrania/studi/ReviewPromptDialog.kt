/*
 * Shows the one-screen review prompt. onCreate sets its layout without a title, binds NO to
 * ReviewDialogClickListener kind 0 and OK to kind 1, and opens the subs preferences for the OK
 * handler.
 */
package com.norrania.studi

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

/**
 * One-step review prompt. preferences is not private because ReviewDialogClickListener writes
 * ReviewAgreed to it.
 */
internal class ReviewPromptDialog(val activity: MainActivity) : Dialog(activity) {
    private lateinit var buttonNO: TextView
    private lateinit var buttonOK: TextView
    lateinit var preferences: SharedPreferences

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_review)
        val textTitle: TextView = findViewById(R.id.text_title)
        buttonNO = findViewById<TextView>(R.id.button_no)
        buttonOK = findViewById<TextView>(R.id.button_ok)
        val mainImage: ImageView = findViewById(R.id.main_image)
        preferences = activity.getSharedPreferences("subs", Context.MODE_PRIVATE)
        buttonNO.setOnClickListener(
            ReviewDialogClickListener(
                this,
                0,
            ),
        )
        buttonOK.setOnClickListener(
            ReviewDialogClickListener(
                this,
                1,
            ),
        )
    }
}
