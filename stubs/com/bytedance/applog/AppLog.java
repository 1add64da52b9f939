// Stand-in for ByteDance AppLog's AppLog entry class: records each call as "AppLog".
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import standin.Recorder;

public class AppLog {
    private AppLog() {
    }

    /** Recorded as init(appId, channel, uriConfig, enablePlay). */
    public static void init(Context context, InitConfig config) {
        Recorder.record("AppLog", "init", config.appId, config.channel, config.uriConfig, config.enablePlay);
    }

    public static void setEnableLog(boolean enabled) {
        Recorder.record("AppLog", "setEnableLog", enabled);
    }

    public static void setUserUniqueID(String id) {
        Recorder.record("AppLog", "setUserUniqueID", id);
    }

    /** Recorded as onEventV3(name, params JSON text). */
    public static void onEventV3(String event, JSONObject params) {
        Recorder.record("AppLog", "onEventV3", event, params == null ? null : params.toString());
    }
}
