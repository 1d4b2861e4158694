/*
 * Handles the two buttons of YearlySpecialDialog. Kind 0 asks the billing client for the details
 * of the yearly_special_v1 subscription and lets BillingSetupListener start the purchase flow once
 * they arrive; any other kind only closes the dialog.
 */
package com.norrania.studi

import android.util.Log
import android.view.View
import com.android.billingclient.api.QueryProductDetailsParams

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
                    
                    val product1 = QueryProductDetailsParams.Product.newBuilder()
                    product1.setProductId("yearly_special_v1")
                    product1.setProductType("subs")
                    val productList = listOf(product1.build())
                    val paramsBuilder = QueryProductDetailsParams.newBuilder()
                    paramsBuilder.setProductList(productList)
                    val queryParams = paramsBuilder.build()
                    // The query answers later, so the purchase sheet opens on the activity after
                    // this dialog is gone; an error or empty answer ends in a toast instead.
                    currentActivity.billingClient.queryProductDetailsAsync(
                        queryParams,
                        BillingSetupListener(currentActivity),
                    )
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
