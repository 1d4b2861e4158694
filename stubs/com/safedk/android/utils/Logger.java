// Stand-in for SafeDK's instrumentation Logger (com.safedk.android.utils), which is not served here:
// writes the message to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
