package app.ads;

import android.view.View;

import androidx.navigation.fragment.FragmentKt;

import app.input.EditTextClearHelper;
import app.input.InputFieldState;

import com.norrania.studi.ui.home.HomeFragment;

public final class FragmentFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FragmentFocusListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                HomeFragment fragment = (HomeFragment) this.target;
                // Navigates only on gaining focus; losing it does nothing.
                if (hasFocus) {
                    FragmentKt.a(fragment).b(2131362195, null, null);
                }
                return;
            }
            case 1: {
                EditTextClearHelper helper = (EditTextClearHelper) this.target;
                // Recomputed on every focus change, gain or loss.
                helper.setClearIconVisible(helper.shouldShowClearIcon());
                return;
            }
            default: {
                InputFieldState state = (InputFieldState) this.target;
                // Stored before refreshState so the refresh reads the new focus value.
                state.hasFocus = hasFocus;
                state.refreshState();
                // Losing focus collapses the field and drops any expand still pending.
                if (!hasFocus) {
                    state.setExpanded(false);
                    state.expandPending = false;
                }
                return;
            }
        }
    }
}
