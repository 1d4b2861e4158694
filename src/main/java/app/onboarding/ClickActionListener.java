/*
 * Routes clicks from several screens through one listener. The constructor stores a target object
 * and an action code, and onClick switches on that code, casting target to the type that branch
 * expects. Action 0 clears the first-launch flag in MyPrefs, opens SubscriptionActivity and
 * finishes the current activity. Action 1 opens MainActivity, clearing the flag first if it is
 * still set. Action 4 dismisses a dialog, action 12 launches an image picker, and every other code
 * navigates to the home destination. Actions 0 and 1 both start their activities through
 * startActivitySafely.
 */
package app.onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.norrania.studi.MainActivity;
import com.norrania.studi.R;
import com.norrania.studi.SubscribeDialog;
import com.norrania.studi.ui.explore.ExploreFragment;
import com.norrania.studi.ui.history.HistoryChatFragment;
import com.norrania.studi.ui.subscription.CreditFragment1;
import com.norrania.studi.ui.subscription.SubscriptionActivity;
import com.safedk.android.utils.Logger;


public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Codes 0, 1, 4 and 12 have their own cases, and any other
     * value takes the default.
     */
    public final int action;
    /**
     * Must match the type the chosen action casts to, or onClick throws ClassCastException: a
     * Fragment for 0, CreditFragment1 for 1, SubscribeDialog for 4, ExploreFragment for 12 and
     * HistoryChatFragment for any other code.
     */
    public final Object target;

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    // Logs the call and skips a null intent before starting the activity.
    public static void startActivitySafely(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // The last page of whichever onboarding flow is shown (page 3 or page 7) finishes it.
                Fragment onboardingPage7Fragment = (Fragment) this.target;

                SharedPreferences sharedPreferences = onboardingPage7Fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the cleared flag is visible before the paywall opens and finish().
                sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply();

                Slide slide = new Slide();
                slide.setSlideEdge(Gravity.LEFT);
                slide.setDuration(400L);
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                Intent intent = new Intent(onboardingPage7Fragment.requireContext(), SubscriptionActivity.class);
                // Onboarding ends on the paywall.
                startActivitySafely(onboardingPage7Fragment, intent);
                // Finishing the host activity after starting the paywall removes onboarding from
                // the back stack, so Back from the paywall does not reopen it.
                onboardingPage7Fragment.requireActivity().finish();
                return;
            }
            case 1: {
                CreditFragment1 creditFragment1 = (CreditFragment1) this.target;

                SharedPreferences sharedPreferences = creditFragment1.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // The default is true when the key was never written, so a run that skipped
                // onboarding still counts as a first launch here.
                boolean isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);
                if (isFirstLaunch) {
                    sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply();
                    startActivitySafely(creditFragment1, new Intent(creditFragment1.requireActivity(), MainActivity.class));
                } else {
                    // This branch starts the same MainActivity as the first one, but any exception
                    // it throws is printed and the click then does nothing more.
                    try {
                        startActivitySafely(creditFragment1, new Intent(creditFragment1.requireActivity(), MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 4: {
                Dialog dialog = (SubscribeDialog) this.target;
                Log.d("Close", "Close button clicked");
                dialog.dismiss();
                return;
            }
            case 12: {
                ExploreFragment exploreFragment = (ExploreFragment) this.target;
                try {
                    // ACTION_PICK on the external images collection asks the system to let the
                    // user choose an image. The result comes back through the launcher that
                    // ExploreFragment holds.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    exploreFragment.getImagePickerLauncher().launch(intent);
                } catch (IllegalStateException e) {
                    Log.e("RegisterAFR", String.valueOf(e.getMessage()));
                }
                return;
            }
            default:
                // The action id is passed with null arguments and null nav options, so the home
                // destination opens with its defaults.
                FragmentKt.findNavController((HistoryChatFragment) this.target).navigate(R.id.action_global_homeFragment, null, null);
                return;
        }
    }
}
