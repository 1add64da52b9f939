// Stand-in for the Facebook Android SDK's AppEventsLogger: each logged event is recorded with
// standin.Recorder as Facebook.logEvent(name[, value[, params]]) instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;


import standin.Recorder;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context, String appId, AccessToken accessToken) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Recorder.record("Facebook", "logEvent", eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Recorder.record("Facebook", "logEvent", eventName, valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Recorder.record("Facebook", "logEvent", eventName, valueToSum, parameters);
    }
}
