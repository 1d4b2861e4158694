/*
 * Turns a product-details response into saved price strings. Each product is inspected in turn,
 * and only kind 11 writes prices into activity.preferences, keyed by product id.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.norrania.studi.MainActivity

/**
 * MainActivity's product-details listener: kind 11 (subscriptions) saves the yearly and special
 * yearly prices (offer 0, first phase) for the special offer; kind 9 (in-app) only logs.
 */
class ProductDetailsSaver(private val activity: MainActivity, private val kind: Int) : ProductDetailsResponseListener {
    /**
     * An empty product list writes and logs nothing.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        for (details in productDetailsList) {
            if (kind == 11) {
                // A product with no offer or no pricing phase is skipped by continue, so under
                // kind 11 it is not logged either.
                val price = details.subscriptionOfferDetails?.firstOrNull()
                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: continue
                when (details.productId) {
                    "yearly_v1" -> activity.preferences.edit().putString("SavedPriceYearly", price).apply()
                    "yearly_special_v1" -> activity.preferences.edit().putString("SavedPriceYearlySpecial", price).apply()
                }
            }
            // Runs for both kinds; under kind 11 it covers only products that yielded a price.
            Log.d("purchase- item     ", details.productId)
        }
    }
}
