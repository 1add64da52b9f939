// Stand-in for the TapTap login SDK's TapLoginHelper. startTapLogin opens the provider's login
// screen; the test hands that screen's result back through handleLoginResult.
package com.taptap.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import standin.Recorder;

public class TapLoginHelper {
    /** Request code used for the login screen. */
    public static final int REQUEST_CODE_LOGIN = 0x7A9;
    /** Class name of the provider's login screen (started in the app's own package). */
    public static final String LOGIN_ACTIVITY = "com.taptap.sdk.TapLoginActivity";
    /** Extra the login screen's result carries on success. */
    public static final String EXTRA_OPEN_ID = "com.taptap.sdk.extra.OPEN_ID";

    private static TapLoginResultCallback callback;

    private TapLoginHelper() {
    }

    public interface TapLoginResultCallback {
        void onLoginSuccess(TapTapAccount account);

        void onLoginCancel();

        void onLoginError(LoginError error);
    }

    public static void init(Activity activity, String clientId, LoginSdkConfig config) {
        Recorder.record("TapTap", "init", clientId);
    }

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), LOGIN_ACTIVITY));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Test hook: the login screen's result. RESULT_OK with a non-empty EXTRA_OPEN_ID succeeds,
     * RESULT_CANCELED cancels, anything else is an error.
     */
    public static void handleLoginResult(int resultCode, Intent data) {
        String openId = data == null ? null : data.getStringExtra(EXTRA_OPEN_ID);
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(openId)) {
            callback.onLoginSuccess(new TapTapAccount(openId));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onLoginCancel();
        } else {
            callback.onLoginError(new LoginError());
        }
    }

    public static void logout() {
        Recorder.record("TapTap", "logout");
    }
}
