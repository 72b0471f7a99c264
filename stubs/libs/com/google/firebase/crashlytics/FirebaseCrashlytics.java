// Stand-in for Firebase Crashlytics: its reports go to Google's servers, which can't be had here,
// so messages go to the log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.w("FirebaseCrashlytics", message);
    }
}
