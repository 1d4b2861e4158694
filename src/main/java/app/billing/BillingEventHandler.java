package app.billing;

import D.f;
import D.g;
import D.i;
import D.k;
import D.p_2;
import D.q_2;
import D.r_2;
import D.s_2;
import D.u_2;
import D.v_2;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.Navigation;

import com.google.common.collect.D_2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Y_2;
import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Handles billing callbacks for CreditFragment1: setup, existing purchases, the purchase result,
 * and the product details used to launch a purchase.
 */
public final class BillingEventHandler implements r_2, f, s_2, D.b_2 {
    public final CreditFragment1 fragment;

    public BillingEventHandler(CreditFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(k result, ArrayList list) {
        int responseCode = result.a;
        // Only responseCode 0 is handled as success; any other code shows "Error" plus result.b,
        // and only when k() is non-null.
        if (responseCode == 0) {
            CreditFragment1 currentFragment = this.fragment;
            if (list.size() > 0) {
                // Only the first product and its first offer are used, so the offer list must be
                // non-null and non-empty.
                List offers = ((q_2) list.get(0)).h;
                Objects.requireNonNull(offers);
                String offerToken = ((p_2) offers.get(0)).a;
                g productParamsBuilder = new g(1, false);
                productParamsBuilder.u((q_2) list.get(0));
                // An empty token stops the purchase with IllegalArgumentException before any flow
                // is launched.
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                productParamsBuilder.c = offerToken;
                ImmutableList productParamsList = ImmutableList.u(productParamsBuilder.f());
                g flowParamsBuilder = new g(0, false);
                flowParamsBuilder.c = new F1.b_2(1);
                flowParamsBuilder.b = new ArrayList(productParamsList);
                i flowParams = flowParamsBuilder.g();
                CreditFragment1 launchingFragment = this.fragment;
                // Launches the purchase flow from P() for that single product.
                launchingFragment.billingClient.f(launchingFragment.P(), flowParams);
            } else {
                // A success code with an empty list means the product was not found.
                Toast.makeText(currentFragment.Q(), "Purchase Item not Found", 0).show();
            }
        } else {
            CreditFragment1 currentFragment = this.fragment;
            if (currentFragment.k() != null) {
                Toast.makeText(currentFragment.k(), "Error " + result.b, 0).show();
            }
        }
    }

    @Override
    public void b(k billingResult) {
        if (billingResult.a != 0) {
            return;
        }
        CreditFragment1 currentFragment = this.fragment;
        // isBought is saved before the t() and view checks, so it persists even when navigation is
        // skipped.
        currentFragment.prefsEditor.putBoolean("isBought", true);
        currentFragment.prefsEditor.apply();
        if (!currentFragment.t()) {
            return;
        }
        View view = currentFragment.K;
        if (view == null) {
            return;
        }
        // Navigation happens only while t() is true and the view K exists.
        Navigation.a(view).b(2131361870, null, null);
    }

    @Override
    public void c(k billingResult, List list) {
        this.fragment.handlePurchases(list);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(k billingResult) {
        // A failed setup skips every query, so neither prices nor existing purchases get loaded.
        if (billingResult.a == 0) {
            D.e_2 subsClient = this.fragment.billingClient;
            D.a_2 subsQueryBuilder = new D.a_2(1);
            subsQueryBuilder.b = "subs";
            // Existing subscriptions and in-app purchases are queried separately, and each
            // listener forwards only non-empty results to handlePurchases.
            subsClient.b(subsQueryBuilder.b(), new PurchaseResponseListener(this, 0));
            D.e_2 inappClient = this.fragment.billingClient;
            D.a_2 inappQueryBuilder = new D.a_2(1);
            inappQueryBuilder.b = "inapp";
            inappClient.b(inappQueryBuilder.b(), new PurchaseResponseListener(this, 1));
            ArrayList productIds = new ArrayList();
            new ArrayList();
            productIds.add("weekly_v1");
            productIds.add("monthly_v1");
            productIds.add("yearly_v1");
            productIds.add("yearly_special_v1");
            u_2 subsParamsBuilder = new u_2();
            // The array length must match the count passed to ImmutableList.k, which is 4 here.
            Object[] subsProducts = new Object[4];
            g monthlyProduct = new g(2, false);
            monthlyProduct.b = "monthly_v1";
            monthlyProduct.c = "subs";
            subsProducts[0] = monthlyProduct.i();
            g weeklyProduct = new g(2, false);
            weeklyProduct.b = "weekly_v1";
            weeklyProduct.c = "subs";
            subsProducts[1] = weeklyProduct.i();
            g yearlyProduct = new g(2, false);
            yearlyProduct.b = "yearly_v1";
            yearlyProduct.c = "subs";
            subsProducts[2] = yearlyProduct.i();
            g yearlySpecialProduct = new g(2, false);
            yearlySpecialProduct.b = "yearly_special_v1";
            yearlySpecialProduct.c = "subs";
            subsProducts[3] = yearlySpecialProduct.i();
            D_2 listField = ImmutableList.b;
            Y_2.a(4, subsProducts);
            subsParamsBuilder.b(ImmutableList.k(4, subsProducts));
            u_2 subsParams = subsParamsBuilder.a();
            u_2 inappParamsBuilder = new u_2();
            g lifetimeProduct = new g(2, false);
            lifetimeProduct.b = "lifetime_v1";
            lifetimeProduct.c = "inapp";
            v_2 lifetime = lifetimeProduct.i();
            g lifetimeSpecialProduct = new g(2, false);
            lifetimeSpecialProduct.b = "lifetime_special_v1";
            lifetimeSpecialProduct.c = "inapp";
            inappParamsBuilder.b(ImmutableList.w(lifetime, lifetimeSpecialProduct.i()));
            u_2 inappParams = inappParamsBuilder.a();
            // Subscription details use callback type 0 and in-app details use type 1;
            // PurchaseQueryCallback relies on this mapping.
            this.fragment.billingClient.g(subsParams, new PurchaseQueryCallback(this.fragment, 0));
            this.fragment.billingClient.g(inappParams, new PurchaseQueryCallback(this.fragment, 1));
        }
    }
}
