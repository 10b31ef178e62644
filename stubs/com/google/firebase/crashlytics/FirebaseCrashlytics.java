// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): the crash-report service is
// not available here, so this keeps the user id and custom keys in memory and sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** No report service here: nothing is queued, so nothing is sent. */
    public void sendUnsentReports() {
        Log.d(TAG, "no crash-report service; user " + userId + ", keys " + customKeys.keySet()
                + ", collection " + collectionEnabled);
    }

    public void deleteUnsentReports() {
    }
}
