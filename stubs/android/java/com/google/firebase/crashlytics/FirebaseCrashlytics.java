// A plain stand-in for Firebase Crashlytics, which can't start without Google's servers: it writes the reports
// to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    private boolean collectionEnabled;

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void sendUnsentReports() {
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "user " + identifier);
    }
}
