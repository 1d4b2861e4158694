/*
 * Copies fetched product prices into CreditFragment1 on the UI thread. For one-time products it
 * only logs each item's id, price, currency and title. For subscriptions it also picks a display
 * price per plan id for the fragment's weeklyPrice, monthlyPrice and yearlyPrice fields, and saves
 * the first-offer prices of the yearly and special yearly plans to preferences. When the fragment
 * is added, it then sets pricesLoaded and calls updatePriceTexts.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

import android.util.Log;

import app.util.CameraUtils;

import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.List;
import java.util.Objects;

/**
 * When PurchaseQueryCallback posts it with runOnUiThread, the fragment fields and preferences are
 * written on the thread that draws the views.
 */
public final class ProductDetailsUpdater implements Runnable {
    // 0: one-time products, otherwise subscriptions
    public final int type;
    public final CreditFragment1 fragment;
    /**
     * Holds the ProductDetails list from one query response, read once when run() executes.
     */
    public final List productDetailsList;

    public ProductDetailsUpdater(CreditFragment1 fragment, List productDetailsList, int type) {
        this.type = type;
        this.fragment = fragment;
        this.productDetailsList = productDetailsList;
    }

    @Override
    public final void run() {
        int type = this.type;
        List productDetailsList = this.productDetailsList;
        CreditFragment1 fragment = this.fragment;
        switch (type) {
            case 0:
                // When isAdded() is false nothing is written, so pricesLoaded and the texts keep their
                // previous state.
                if (fragment.isAdded()) {
                    for (Object item : productDetailsList) {
                        ProductDetails details = (ProductDetails) item;
                        String productId = details.getProductId();
                        OneTimePurchaseOfferDetails oneTimeOffer = details.getOneTimePurchaseOfferDetails();
                        // A product without one-time offer details throws here, so this branch
                        // expects only in-app products, which matches the mapping in
                        // PurchaseQueryCallback.
                        Objects.requireNonNull(oneTimeOffer);
                        String price = oneTimeOffer.getFormattedPrice();
                        String currencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        String title = details.getTitle();
                        long priceMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", price);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    // pricesLoaded is set even for an empty list, and this branch writes no
                    // fragment price field.
                    fragment.pricesLoaded = true;
                    fragment.updatePriceTexts();
                    return;
                }
                return;
            default:
                // The isAdded() check is repeated because the posted runnable may run after the
                // fragment was removed, later than PurchaseQueryCallback's own check.
                if (fragment.isAdded()) {
                    for (Object item : productDetailsList) {
                        ProductDetails details = (ProductDetails) item;
                        String productId = details.getProductId();
                        List offers = details.getSubscriptionOfferDetails();
                        // price, priceMicros and currencyCode always come from the first pricing
                        // phase of the first offer, however many offers the product has. They feed
                        // the log lines and the saved preference strings.
                        String price = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                        long priceMicros = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                        String currencyCode = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode();
                        String title = details.getTitle();
                        productId.getClass();
                        // Ids other than the four subscription ids pass through the switch
                        // untouched and are only logged.
                        switch (productId) {
                            case "weekly_v1":
                                // With more than one offer, the displayed price is the first phase
                                // of the second offer, otherwise of the first. For example,
                                // weekly_v1 returned with offers [A, B] takes weeklyPrice from B's
                                // first phase, and with only [A] it comes from A.
                                if (offers.size() > 1) {
                                    fragment.weeklyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    break;
                                } else {
                                    fragment.weeklyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    break;
                                }
                            case "monthly_v1":
                                if (offers.size() > 1) {
                                    fragment.monthlyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    break;
                                } else {
                                    fragment.monthlyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    break;
                                }
                            case "yearly_v1":
                                Log.d("Items", CameraUtils.builderOfThree("ITEM:", productId, " Offer Length:").append(offers.size()).toString());
                                if (offers.size() > 1) {
                                    fragment.yearlyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                } else {
                                    fragment.yearlyPrice = ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                }
                                // The saved yearly price is taken from the first offer even when
                                // yearlyPrice came from the second, so the two can differ when
                                // several offers exist.
                                fragment.prefsEditor.putString("SavedPriceYearly", price);
                                fragment.prefsEditor.apply();
                                break;
                            // For the special yearly plan no fragment field is written. Only the
                            // first-offer price is saved under SavedPriceYearlySpecial.
                            case "yearly_special_v1":
                                if (offers.size() > 1) {
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                } else {
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                    ((PricingPhase) ((SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getClass();
                                }
                                fragment.prefsEditor.putString("SavedPriceYearlySpecial", price);
                                fragment.prefsEditor.apply();
                                break;
                        }
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", price);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    // Reached after every item is processed. An exception from any item above
                    // skips both pricesLoaded and the text update.
                    fragment.pricesLoaded = true;
                    Log.d("PRICE", "PRICES RECEIVED FROM SERVER");
                    fragment.updatePriceTexts();
                    return;
                }
                return;
        }
    }
}
