// Stand-in for the TapDB SDK's (shrunk-name) entry class c.d.b.a_2: records each call as "TapDB".
package c.d.b;

import android.content.Context;

import standin.Recorder;

public class a_2 {
    private a_2() {
    }

    /** init(appId, channel, version) */
    public static void f(Context context, String appId, String channel, String version) {
        Recorder.record("TapDB", "init", appId, channel, version);
    }

    /** setHost */
    public static void i(String host) {
        Recorder.record("TapDB", "setHost", host);
    }

    /** setUser */
    public static void p(String userId) {
        Recorder.record("TapDB", "setUser", userId);
    }

    /** setName */
    public static void l(String name) {
        Recorder.record("TapDB", "setName", name);
    }

    /** setLevel */
    public static void j(int level) {
        Recorder.record("TapDB", "setLevel", level);
    }

    /** setServer */
    public static void n(String server) {
        Recorder.record("TapDB", "setServer", server);
    }
}
