package com.norrania.studi

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

/**
 * One-step review prompt. preferences3 is not private because ReviewDialogClickListener writes
 * ReviewAgreed to it.
 */
internal class ReviewPromptDialog(val activity: MainActivity) : Dialog(activity) {
    private lateinit var buttonNO: TextView
    private lateinit var buttonOK: TextView
    lateinit var preferences3: SharedPreferences

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(1)
        setContentView(2131558464)
        val textTitle: TextView = findViewById(2131362692)
        buttonNO = findViewById<TextView>(2131361984)
        buttonOK = findViewById<TextView>(2131361985)
        val mainImage: ImageView = findViewById(2131362227)
        preferences3 = activity.getSharedPreferences("subs", 0)
        // kind 0 dismisses and kind 1 requests the review.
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
