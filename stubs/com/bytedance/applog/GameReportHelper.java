// Stand-in for ByteDance AppLog's GameReportHelper: records each call as "AppLog".
package com.bytedance.applog;

import standin.Recorder;

/**
 * Records each event with Recorder instead of sending it to AppLog's servers.
 */
public class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean success) {
        Recorder.record("AppLog", "onEventRegister", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        Recorder.record("AppLog", "onEventLogin", method, success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Recorder.record("AppLog", "onEventPurchase", type, name, id, num, channel, currency, success, amount);
    }

    public static void onEventUpdateLevel(int level) {
        Recorder.record("AppLog", "onEventUpdateLevel", level);
    }
}
