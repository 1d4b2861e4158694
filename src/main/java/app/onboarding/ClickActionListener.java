package app.onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.material.datepicker.o_2;
import com.inmobi.media.A3_2;
import com.inmobi.media.M3;
import com.inmobi.media.sm;
import com.inmobi.media.tm;
import com.norrania.studi.MainActivity;
import com.norrania.studi.SubscribeDialog;
import com.norrania.studi.ui.explore.ExploreFragment;
import com.norrania.studi.ui.history.HistoryChatFragment;
import com.norrania.studi.ui.subscription.CreditFragment1;
import com.norrania.studi.ui.subscription.SubscriptionActivity;
import com.safedk.android.utils.Logger;

import net.pubnative.lite.sdk.models.NativeAd;

import textfield.EditTextClearHelper;
import textfield.InputFieldState;
import textfield.PasswordVisibilityToggle;

/**
 * One listener class serves many views. action picks the branch, and target must have the type
 * that branch casts to, or onClick throws ClassCastException.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickActionListener(Object o, int i) {
        this.action = i;
        this.target = o;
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
                OnboardingPage7Fragment onboardingPage7Fragment = (OnboardingPage7Fragment) this.target;

                SharedPreferences sharedPreferences = onboardingPage7Fragment.P().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the cleared flag is visible before finish().
                sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply();

                Slide slide = new Slide();
                slide.setSlideEdge(Gravity.LEFT);
                slide.setDuration(400L);
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                Intent intent = new Intent(onboardingPage7Fragment.Q(), SubscriptionActivity.class);
                onboardingPage7Fragment.P().finish();
                return;
            }
            case 1: {
                CreditFragment1 creditFragment1 = (CreditFragment1) this.target;

                SharedPreferences sharedPreferences = creditFragment1.P().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // A missing key reads as true, so the first click after a fresh install clears the
                // flag. Both branches then open MainActivity.
                boolean isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);
                if (isFirstLaunch) {
                    sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply();
                    startActivitySafely(creditFragment1, new Intent(creditFragment1.P(), MainActivity.class));
                } else {
                    try {
                        startActivitySafely(creditFragment1, new Intent(creditFragment1.P(), MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 2:
                MaxNativeAdView.b((MaxNativeAd) this.target, view);
                return;
            case 3:
                ((o_2) this.target).d0();
                throw null;
            case 4: {
                Dialog dialog = (SubscribeDialog) this.target;
                Log.d("Close", "Close button clicked");
                dialog.dismiss();
                return;
            }
            case 5:
                ((NativeAd) this.target).onNativeClick(view);
                return;
            case 6:
                A3_2.a((A3_2) this.target, view);
                return;
            case 7:
                M3.a((M3) this.target, view);
                return;
            case 8:
                sm.a((tm) this.target, view);
                return;
            case 9: {
                EditTextClearHelper clearHelper = (EditTextClearHelper) this.target;
                EditText editText = clearHelper.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    // getText() is checked for null before clearing. The icon is refreshed only
                    // when an edit text exists.
                    if (text != null) {
                        text.clear();
                    }
                    clearHelper.refreshIconState();
                }
                return;
            }
            case 10:
                ((InputFieldState) this.target).handleClick();
                return;
            case 11: {
                PasswordVisibilityToggle toggle = (PasswordVisibilityToggle) this.target;
                TextView textView = toggle.textView;
                if (textView != null) {
                    // The selection end is saved before the transformation method changes and
                    // restored afterwards. A negative value means there is no selection, so it is
                    // not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView current = toggle.textView;
                    // If a password transformation is present the text is hidden, so removing it
                    // shows the text. Any other state, including none, masks the text again.
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        toggle.textView.setTransformationMethod(null);
                    } else {
                        toggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        toggle.textView.setSelection(selectionEnd);
                    }
                    toggle.refreshIconState();
                }
                return;
            }
            case 12: {
                ExploreFragment exploreFragment = (ExploreFragment) this.target;
                try {
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    exploreFragment.getImagePickerLauncher().launch(intent);
                } catch (IllegalStateException e) {
                    // getMessage() may be null, and String.valueOf turns it into "null" for the
                    // log. The click is otherwise dropped.
                    Log.e("RegisterAFR", String.valueOf(e.getMessage()));
                }
                return;
            }
            default:
                // The default branch handles every action above 12 and every negative action. Its
                // target must then be a HistoryChatFragment.
                FragmentKt.findNavController((HistoryChatFragment) this.target).navigate(2131362189, null, null);
                return;
        }
    }
}
