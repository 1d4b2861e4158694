// Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here:
// a consent form (none is ever loaded here, since consent is not required).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
