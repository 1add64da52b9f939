// Stand-in for Firebase Analytics: each logged event is recorded with standin.Recorder as
// Firebase.logEvent(name, params) (params as a key-sorted map, or null) instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;


import standin.Recorder;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Nothing is checked or sent here, unlike Firebase, which validates the event name and
        // params.
        Recorder.record("Firebase", "logEvent", name, params);
    }
}
