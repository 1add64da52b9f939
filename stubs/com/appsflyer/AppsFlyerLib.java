// Stand-in for the AppsFlyer SDK's AppsFlyerLib: records init/start/logEvent as "AppsFlyer".
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import standin.Recorder;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        // The listener is ignored here; AppsFlyer sends conversion data to it.
        this.devKey = key;
        Recorder.record("AppsFlyer", "init", key);
        return this;
    }

    public void start(Context context) {
        Recorder.record("AppsFlyer", "start", devKey);
    }

    public void setDebugLog(boolean enabled) {
    }

    /** Recorded as logEvent(name, {sorted event values}). */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> sorted = eventValues == null ? null : new TreeMap<String, Object>(eventValues);
        Recorder.record("AppsFlyer", "logEvent", eventName, sorted);
    }

    public String getSdkVersion() {
        // Fixed here, whatever SDK is linked.
        return "6.3.2";
    }
}
