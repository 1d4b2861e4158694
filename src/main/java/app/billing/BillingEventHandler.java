/*
 * Drives the Play Billing setup and purchase round trip for CreditFragment1, as one object
 * registered for four kinds of billing callback. Once setup reports code 0, it asks for owned
 * subscriptions and in-app purchases through PurchaseResponseListener, and for details of four
 * subscriptions and two one-time products through PurchaseQueryCallback; both pass their results
 * back into the fragment. Its own product-details callback starts the purchase flow for the first
 * returned product. A successful acknowledgement stores the bought flag and leaves the screen. All
 * state it touches lives in the fragment it holds.
 */
package app.billing;

import android.view.View;
import android.widget.Toast;

import app.onboarding.ClickActionListener;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BillingEventHandler implements ProductDetailsResponseListener, BillingClientStateListener,
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * The fragment supplies the billing client, the preferences editor and the UI context to every
     * callback here, and the final field is never reassigned.
     */
    public final CreditFragment1 fragment;

    public BillingEventHandler(CreditFragment1 fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the first product in the list and its first subscription offer are used, and any
     * further entries are ignored.
     */
    @Override
    public void onProductDetailsResponse(BillingResult result, List list) {
        int responseCode = result.getResponseCode();
        // Only responseCode 0 is handled as success; any other code shows "Error" plus the debug
        // message, and only when getContext() is non-null.
        if (responseCode == 0) {
            CreditFragment1 currentFragment = this.fragment;
            if (list.size() > 0) {
                List offers = ((ProductDetails) list.get(0)).getSubscriptionOfferDetails();
                // For a one-time product the offer list is null and this throws
                // NullPointerException, so only subscription details can reach the launch.
                Objects.requireNonNull(offers);
                // The offer token picks which of the product's offers the purchase uses, here
                // always the first in the returned order.
                String offerToken = ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getOfferToken();
                BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder();
                productParamsBuilder.setProductDetails((ProductDetails) list.get(0));
                productParamsBuilder.setOfferToken(offerToken);
                ImmutableList productParamsList = ImmutableList.of(productParamsBuilder.build());
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setProductDetailsParamsList(new ArrayList(productParamsList));
                BillingFlowParams flowParams = flowParamsBuilder.build();
                CreditFragment1 launchingFragment = this.fragment;
                // Launches the purchase flow from the activity for that single product.
                launchingFragment.billingClient.launchBillingFlow(launchingFragment.requireActivity(), flowParams);
            } else {
                // An OK response with an empty list means none of the queried ids came back.
                // requireContext() throws IllegalStateException if the fragment is detached,
                // whereas the error branch checks getContext() first.
                Toast.makeText(currentFragment.requireContext(), "Purchase Item not Found", 0).show();
            }
        } else {
            CreditFragment1 currentFragment = this.fragment;
            if (currentFragment.getContext() != null) {
                Toast.makeText(currentFragment.getContext(), "Error " + result.getDebugMessage(), 0).show();
            }
        }
    }

    /**
     * Any non-zero code returns silently, so a failed acknowledgement leaves isBought unchanged
     * and the screen open.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        CreditFragment1 currentFragment = this.fragment;
        // isBought is saved before the isAdded() and view checks, so it persists even when
        // navigation is skipped.
        currentFragment.prefsEditor.putBoolean("isBought", true);
        currentFragment.prefsEditor.apply();
        if (!currentFragment.isAdded()) {
            return;
        }
        View view = currentFragment.getView();
        if (view == null) {
            return;
        }
        // Leaving happens only while the fragment is added and its view exists. The paywall has
        // no navigation host: going back to the main screen is its Close (ClickActionListener 1).
        new ClickActionListener(currentFragment, 1).onClick(view);
    }

    /**
     * Passes the list on without checking the response code or the list itself, unlike
     * PurchaseResponseListener, which drops null or empty lists.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        this.fragment.handlePurchases(list);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Setup with a non-zero code skips every query below, so no purchases or prices are requested.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            BillingClient subsClient = this.fragment.billingClient;
            QueryPurchasesParams.Builder subsQueryBuilder = QueryPurchasesParams.newBuilder();
            subsQueryBuilder.setProductType("subs");
            // Both purchase queries are asynchronous and independent, so their answers can arrive
            // in either order, and each one calls handlePurchases separately.
            subsClient.queryPurchasesAsync(subsQueryBuilder.build(), new PurchaseResponseListener(this, 0));
            BillingClient inappClient = this.fragment.billingClient;
            QueryPurchasesParams.Builder inappQueryBuilder = QueryPurchasesParams.newBuilder();
            inappQueryBuilder.setProductType("inapp");
            inappClient.queryPurchasesAsync(inappQueryBuilder.build(), new PurchaseResponseListener(this, 1));
            ArrayList productIds = new ArrayList();
            new ArrayList();
            productIds.add("weekly_v1");
            productIds.add("monthly_v1");
            productIds.add("yearly_v1");
            productIds.add("yearly_special_v1");
            // The four subscription ids go out in one request. ProductDetailsUpdater matches each
            // result by product id, so the order of this array does not matter.
            QueryProductDetailsParams.Builder subsParamsBuilder = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product[] subsProducts = new QueryProductDetailsParams.Product[4];
            QueryProductDetailsParams.Product.Builder monthlyProduct = QueryProductDetailsParams.Product.newBuilder();
            monthlyProduct.setProductId("monthly_v1");
            monthlyProduct.setProductType("subs");
            subsProducts[0] = monthlyProduct.build();
            QueryProductDetailsParams.Product.Builder weeklyProduct = QueryProductDetailsParams.Product.newBuilder();
            weeklyProduct.setProductId("weekly_v1");
            weeklyProduct.setProductType("subs");
            subsProducts[1] = weeklyProduct.build();
            QueryProductDetailsParams.Product.Builder yearlyProduct = QueryProductDetailsParams.Product.newBuilder();
            yearlyProduct.setProductId("yearly_v1");
            yearlyProduct.setProductType("subs");
            subsProducts[2] = yearlyProduct.build();
            QueryProductDetailsParams.Product.Builder yearlySpecialProduct = QueryProductDetailsParams.Product.newBuilder();
            yearlySpecialProduct.setProductId("yearly_special_v1");
            yearlySpecialProduct.setProductType("subs");
            subsProducts[3] = yearlySpecialProduct.build();
            subsParamsBuilder.setProductList(
                    ImmutableList.of(subsProducts[0], subsProducts[1], subsProducts[2], subsProducts[3]));
            QueryProductDetailsParams subsParams = subsParamsBuilder.build();
            // The two one-time products are queried in their own request, and that answer arrives
            // at PurchaseQueryCallback with type 1.
            QueryProductDetailsParams.Builder inappParamsBuilder = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product.Builder lifetimeProduct = QueryProductDetailsParams.Product.newBuilder();
            lifetimeProduct.setProductId("lifetime_v1");
            lifetimeProduct.setProductType("inapp");
            QueryProductDetailsParams.Product lifetime = lifetimeProduct.build();
            QueryProductDetailsParams.Product.Builder lifetimeSpecialProduct = QueryProductDetailsParams.Product.newBuilder();
            lifetimeSpecialProduct.setProductId("lifetime_special_v1");
            lifetimeSpecialProduct.setProductType("inapp");
            inappParamsBuilder.setProductList(ImmutableList.of(lifetime, lifetimeSpecialProduct.build()));
            QueryProductDetailsParams inappParams = inappParamsBuilder.build();
            // Type 0 routes subscription details and type 1 in-app details. PurchaseQueryCallback
            // then hands them to ProductDetailsUpdater with the numbers swapped, 1 for
            // subscriptions and 0 for one-time products.
            this.fragment.billingClient.queryProductDetailsAsync(subsParams, new PurchaseQueryCallback(this.fragment, 0));
            this.fragment.billingClient.queryProductDetailsAsync(inappParams, new PurchaseQueryCallback(this.fragment, 1));
        }
    }
}
