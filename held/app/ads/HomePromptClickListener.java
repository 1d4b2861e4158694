/*
 * Hides one prompt box on the home screen and asks the owning fragment to refresh the rest. The
 * kind chosen at construction picks the steps: kind 1 only lowers the fragment's promptBoxCount,
 * hides the layout and calls updatePromptBoxes, while every other kind first calls
 * prepareBoxRemoval and then does the same three steps.
 */
package app.ads;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norrania.studi.data.PromptBoxe;
import com.norrania.studi.ui.home.HomeFragment;

import java.util.List;

public final class HomePromptClickListener implements View.OnClickListener {
    public final int kind;
    public final ConstraintLayout layout;
    public final HomeFragment fragment;
    public final List prompts;
    public final PromptBoxe promptBox;

    public HomePromptClickListener(HomeFragment homeFragment, ConstraintLayout constraintLayout, List list, PromptBoxe promptBoxe, int i) {
        this.kind = i;
        this.fragment = homeFragment;
        this.layout = constraintLayout;
        this.prompts = list;
        this.promptBox = promptBoxe;
    }

    @Override
    public final void onClick(View view) {
        // Cases 0, 2 and default have identical bodies, so any kind other than 1 includes the
        // prepareBoxRemoval call.
        switch (this.kind) {
            case 0:
                fragment.prepareBoxRemoval();
                // The counter on the fragment is lowered before updatePromptBoxes is called, so
                // that call sees the new count.
                fragment.promptBoxCount--;
                layout.setVisibility(View.GONE);
                fragment.updatePromptBoxes(prompts, promptBox);
                return;
            case 1:
                fragment.promptBoxCount--;
                layout.setVisibility(View.GONE);
                fragment.updatePromptBoxes(prompts, promptBox);
                return;
            case 2:
                fragment.prepareBoxRemoval();
                fragment.promptBoxCount--;
                layout.setVisibility(View.GONE);
                fragment.updatePromptBoxes(prompts, promptBox);
                return;
            default:
                fragment.prepareBoxRemoval();
                fragment.promptBoxCount--;
                layout.setVisibility(View.GONE);
                fragment.updatePromptBoxes(prompts, promptBox);
                return;
        }
    }
}
