/*
 * Handles the back key for several screens, picking by kind how to react once the key is released.
 * For the home, more and explore fragments it finishes the hosting activity. For the saved-chat
 * and history-chat screens it navigates to the history or home destination instead. The target
 * must be the fragment type that matches the kind.
 */
package app.ads;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.norrania.studi.R;
import com.norrania.studi.ui.chat.SavedChatFragment;
import com.norrania.studi.ui.explore.ExploreFragment;
import com.norrania.studi.ui.history.HistoryChatFragment;
import com.norrania.studi.ui.home.HomeFragment;
import com.norrania.studi.ui.more.MoreFragment;

public final class BackKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public BackKeyListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the release of the back key counts, so the key-down event and all other keys fall
        // through with false and the action runs once per press.
        boolean backReleased = keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
        switch (this.kind) {
            case 0: {
                // The cast runs before the back-key check, so a target of the wrong type throws
                // ClassCastException on any key event, not only on back.
                Fragment fragment = (HomeFragment) this.target;
                if (backReleased) {
                    fragment.requireActivity().finish();
                }
                // Returning true consumes the back release. Returning false leaves the event to
                // the view's default handling.
                return backReleased;
            }
            case 1: {
                Fragment fragment = (MoreFragment) this.target;
                if (backReleased) {
                    fragment.requireActivity().finish();
                }
                return backReleased;
            }
            case 2: {
                SavedChatFragment fragment = (SavedChatFragment) this.target;
                if (backReleased) {
                    FragmentKt.findNavController(fragment).navigate(R.id.action_global_historyFragment, null, null);
                }
                return backReleased;
            }
            case 4: {
                Fragment fragment = (ExploreFragment) this.target;
                if (backReleased) {
                    fragment.requireActivity().finish();
                }
                return backReleased;
            }
            // Kind 3 and any unlisted kind land here, so for them target must be a
            // HistoryChatFragment.
            default: {
                HistoryChatFragment fragment = (HistoryChatFragment) this.target;
                if (backReleased) {
                    FragmentKt.findNavController(fragment).navigate(R.id.action_global_homeFragment, null, null);
                }
                return backReleased;
            }
        }
    }
}
