/*
 * Turns clicks on the plan views of CreditFragment1 into either a change of selectedPlan followed
 * by a UI refresh, or a purchase of the plan currently selected.
 */
package app.billing;

import android.view.View;

import com.norrania.studi.ui.subscription.CreditFragment1;

/**
 * One listener class serves several views, and type selects the action: 0 buys the selected plan,
 * and 1 to 3 select a plan.
 */
public final class PlanClickListener implements View.OnClickListener {

    public final int type;
    /**
     * Stored as Object and cast to CreditFragment1 in every branch, so any other object throws
     * ClassCastException on click.
     */
    public final Object component;

    public PlanClickListener(Object component, int type) {
        this.type = type;
        this.component = component;
    }

    @Override
    public final void onClick(View v) {
        CreditFragment1 fragment;
        switch (type) {
            case 0: {
                fragment = (CreditFragment1) component;
                // selectedPlan 0 buys weekly_v1, 1 buys monthly_v1 and 2 buys yearly_v1. Any other
                // value makes the click do nothing, and so does any type outside 0 to 3.
                int selected = fragment.selectedPlan;
                if (selected != 0) {
                    if (selected != 1) {
                        if (selected == 2) CreditFragment1.launchPurchase(fragment, "yearly_v1");
                    } else {
                        CreditFragment1.launchPurchase(fragment, "monthly_v1");
                    }
                } else {
                    CreditFragment1.launchPurchase(fragment, "weekly_v1");
                }
                return;
            }
            case 1:
                fragment = (CreditFragment1) component;
                // Types 1 to 3 map to selectedPlan 0 to 2, the same numbers the buy branch reads.
                // The selection is written before the two update calls, so both see the new plan.
                fragment.selectedPlan = 0;
                fragment.updatePlanSelection();
                fragment.updateStaticTexts();
                return;
            case 2:
                fragment = (CreditFragment1) component;
                fragment.selectedPlan = 1;
                fragment.updatePlanSelection();
                fragment.updateStaticTexts();
                return;
            case 3:
                fragment = (CreditFragment1) component;
                fragment.selectedPlan = 2;
                fragment.updatePlanSelection();
                fragment.updateStaticTexts();
                return;
        }
    }
}
