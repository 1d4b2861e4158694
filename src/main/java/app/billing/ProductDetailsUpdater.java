package app.billing;

import D.m_2;
import D.n_2;
import D.p_2;
import D.q_2;

import android.util.Log;

import app.util.CameraUtils;

import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Copies prices from a product-details list into the fragment, then sets pricesLoaded and
 * refreshes the price texts; runs on the UI thread.
 */
public final class ProductDetailsUpdater implements Runnable {
    // 0: one-time products, otherwise subscriptions
    public final int type;
    public final CreditFragment1 fragment;
    public final ArrayList productDetailsList;

    public ProductDetailsUpdater(CreditFragment1 fragment, ArrayList productDetailsList, int type) {
        this.type = type;
        this.fragment = fragment;
        this.productDetailsList = productDetailsList;
    }

    @Override
    public final void run() {
        int type = this.type;
        ArrayList productDetailsList = this.productDetailsList;
        CreditFragment1 fragment = this.fragment;
        switch (type) {
            case 0:
                // When t() is false nothing is written, so pricesLoaded and the texts keep their
                // previous state.
                if (fragment.t()) {
                    for (Object item : productDetailsList) {
                        q_2 details = (q_2) item;
                        String productId = details.c;
                        m_2 oneTimeOffer = details.a();
                        // A product without a one-time offer throws here, which ends the loop
                        // before pricesLoaded is set.
                        Objects.requireNonNull(oneTimeOffer);
                        String price = oneTimeOffer.a;
                        String currencyCode = details.a().c;
                        String title = details.e;
                        long priceMicros = details.a().b;
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", price);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    // This is set even for an empty list, so updatePriceTexts then shows whatever
                    // prices were already stored.
                    fragment.pricesLoaded = true;
                    fragment.updatePriceTexts();
                    return;
                }
                return;
            default:
                if (fragment.t()) {
                    for (Object item : productDetailsList) {
                        q_2 details = (q_2) item;
                        String productId = details.c;
                        List offers = details.h;
                        // Offer 0, first pricing phase, supplies the logged and saved values;
                        // every product needs at least one offer with one phase, or this lookup
                        // throws.
                        String price = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).a;
                        long priceMicros = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).b;
                        String currencyCode = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).c;
                        String title = details.e;
                        productId.getClass();
                        // Ids not listed here are only logged and leave every fragment price
                        // unchanged.
                        switch (productId) {
                            case "weekly_v1":
                                // With two or more offers, the first phase of offer 1 becomes the
                                // shown price; otherwise offer 0 is used. For example, a size of 2
                                // picks index 1.
                                if (offers.size() > 1) {
                                    fragment.weeklyPrice = ((n_2) ((p_2) offers.get(1)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(1)).b.a.get(0)).getClass();
                                    break;
                                } else {
                                    fragment.weeklyPrice = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(0)).b.a.get(0)).getClass();
                                    break;
                                }
                            case "monthly_v1":
                                if (offers.size() > 1) {
                                    fragment.monthlyPrice = ((n_2) ((p_2) offers.get(1)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(1)).b.a.get(0)).getClass();
                                    break;
                                } else {
                                    fragment.monthlyPrice = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(0)).b.a.get(0)).getClass();
                                    break;
                                }
                            case "yearly_v1":
                                Log.d("Items", CameraUtils.buildStrings("ITEM:", productId, " Offer Length:").append(offers.size()).toString());
                                if (offers.size() > 1) {
                                    fragment.yearlyPrice = ((n_2) ((p_2) offers.get(1)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(1)).b.a.get(0)).getClass();
                                } else {
                                    fragment.yearlyPrice = ((n_2) ((p_2) offers.get(0)).b.a.get(0)).a;
                                    ((n_2) ((p_2) offers.get(0)).b.a.get(0)).getClass();
                                }
                                // The saved value is the offer-0 price, even when offer 1 supplied
                                // yearlyPrice.
                                fragment.prefsEditor.putString("SavedPriceYearly", price);
                                fragment.prefsEditor.apply();
                                break;
                            case "yearly_special_v1":
                                if (offers.size() > 1) {
                                    ((n_2) ((p_2) offers.get(1)).b.a.get(0)).getClass();
                                    ((n_2) ((p_2) offers.get(1)).b.a.get(0)).getClass();
                                } else {
                                    ((n_2) ((p_2) offers.get(0)).b.a.get(0)).getClass();
                                    ((n_2) ((p_2) offers.get(0)).b.a.get(0)).getClass();
                                }
                                // yearly_special_v1 sets no fragment price field; only its offer-0
                                // price is saved.
                                fragment.prefsEditor.putString("SavedPriceYearlySpecial", price);
                                fragment.prefsEditor.apply();
                                break;
                        }
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", price);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    fragment.pricesLoaded = true;
                    Log.d("PRICE", "PRICES RECEIVED FROM SERVER");
                    fragment.updatePriceTexts();
                    return;
                }
                return;
        }
    }
}
