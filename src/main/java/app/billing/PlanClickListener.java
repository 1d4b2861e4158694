package app.billing;

import android.view.View;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.norrania.studi.ui.subscription.CreditFragment1;

import l1.g;
import l1.i;
import l1.k;

/**
 * One listener class serves several views, and type selects the action: 0 buys the selected plan,
 * 1 to 3 select a plan, and any other value handles a navigation menu item click.
 */
public final class PlanClickListener implements View.OnClickListener {

    public final int type;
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
                int selected = fragment.selectedPlan;
                // selectedPlan values 0, 1 and 2 map to weekly_v1, monthly_v1 and yearly_v1; any
                // other value launches nothing.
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
                // selectedPlan must be set before the two updates so that they render the new
                // choice.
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
            default: {
                l1.e_2 item = (l1.e_2) v;
                MenuItemImpl menuItemImpl = item.getItemData();
                i navigationBarView = (Z0.b_2) component;
                g menuPresenter = navigationBarView.M;
                k menuBuilder = navigationBarView.L;
                boolean result = menuPresenter.a.q(menuItemImpl, menuBuilder, 0);
                // The item is checked only when it is checkable and either q() returned false or
                // the item is already checked.
                if (menuItemImpl != null && menuItemImpl.isCheckable() && (!result || menuItemImpl.isChecked())) {
                    navigationBarView.setCheckedItem(menuItemImpl);
                }
                return;
            }
        }
    }
}
