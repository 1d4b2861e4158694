/*
 * Listens for focus changes and, for kind 0, moves from the home fragment to the chat destination
 * as soon as the view gains focus. Losing focus, and every other kind, does nothing.
 */
package app.ads;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.norrania.studi.R;
import com.norrania.studi.ui.home.HomeFragment;

public final class FragmentFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FragmentFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                // The target must be a HomeFragment for kind 0, or the cast throws
                // ClassCastException on each focus change.
                HomeFragment fragment = (HomeFragment) this.target;
                if (hasFocus) {
                    NavHostFragment.findNavController(fragment).navigate(R.id.chatFragment, null, null);
                }
                return;
            }
            default:
                return;
        }
    }
}
