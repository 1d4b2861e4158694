/*
 * Shows the special yearly offer. onCreate reads the regular and the special yearly price saved in
 * the subs preferences, then wires the continue button to DialogClickListener kind 0, which starts
 * the purchase, and the close button to kind 1, which dismisses.
 */
package com.norrania.studi

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

internal class YearlySpecialDialog(val activity: MainActivity) : Dialog(activity) {
    private lateinit var textOldPrice: TextView
    private lateinit var textDiscountPrice: TextView
    private lateinit var buttonContinue: TextView
    private lateinit var closeButton: ImageView

    /**
     * The views are lateinit and set only here, so nothing may read them before onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_yearly_special)

        // Bind views
        textOldPrice = findViewById<TextView>(R.id.textOldPrice)
        textDiscountPrice = findViewById<TextView>(R.id.textDiscountPrice)
        buttonContinue = findViewById<TextView>(R.id.buttonContinue)
        closeButton = findViewById<ImageView>(R.id.closeButton)

        // Set prices
        val currentActivity = activity
        // The prices are only what was saved earlier under SavedPriceYearly and
        // SavedPriceYearlySpecial; a missing key shows "Check price" instead.
        if (currentActivity != null) {
            // Set the old price (original yearly price)
            textOldPrice.text = currentActivity.getSharedPreferences("subs", Context.MODE_PRIVATE).getString("SavedPriceYearly", "Check price")
            // Set the discount price (special yearly price)
            textDiscountPrice.text = currentActivity.getSharedPreferences("subs", Context.MODE_PRIVATE).getString("SavedPriceYearlySpecial", "Check price")
        }

        // Handle continue button click
        buttonContinue.setOnClickListener(
            DialogClickListener(
                this,
                0,
            ),
        )

        // Handle close button click
        closeButton.setOnClickListener(
            DialogClickListener(
                this,
                1,
            ),
        )
    }
}
