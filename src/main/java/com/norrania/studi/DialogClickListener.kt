package com.norrania.studi

import android.util.Log
import android.view.View

/**
 * kind 0 is the continue button, which queries yearly_special_v1; any other kind only dismisses
 * the dialog.
 */
internal class DialogClickListener(private val dialog: YearlySpecialDialog, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
        // Check if activity is still available
                val currentActivity = dialog.activity
                if (currentActivity != null) {
                    // Purchase yearly here
                    Log.d("Purchase", "Purchase attempted: yearly_special_v1")
                    Log.d("Purchase", "Product type: subs")
                    
                    val product1 = D.g(2, false)
                    product1.b = "yearly_special_v1"
                    product1.c = "subs"
                    val productList = G3.b_2.m(product1.i())
                    val paramsBuilder = D.u_2()
                    paramsBuilder.b(productList)
                    val queryParams = paramsBuilder.a()
                    // BillingSetupListener receives the product details for this query and starts
                    // the purchase flow for the first product.
                    currentActivity.billingClient.g(
                        queryParams,
                        BillingSetupListener(currentActivity),
                    )
                    // The dialog closes as soon as the query is sent, before any details arrive.
                    dialog.dismiss()
                }
            }
            else -> {
                // Close the dialog
                Log.d("Close", "Close button clicked")
                dialog.dismiss()
            }
        }
    }
}
