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
    /** Extras put on the login screen intent. */
    public static final String EXTRA_CLIENT_ID = "com.taptap.sdk.extra.CLIENT_ID";
    public static final String EXTRA_PERMISSIONS = "com.taptap.sdk.extra.PERMISSIONS";
    /** Extra the login screen's result carries on success. */
    public static final String EXTRA_OPEN_ID = "com.taptap.sdk.extra.OPEN_ID";

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static TapTapAccount currentAccount;

    private TapLoginHelper() {
    }

    public interface TapLoginResultCallback {
        void onLoginSuccess(TapTapAccount account);

        void onLoginCancel();

        void onLoginError(LoginError error);
    }

    public static void init(Activity activity, String clientId, LoginSdkConfig config) {
        TapLoginHelper.clientId = clientId;
        Recorder.record("TapTap", "init", clientId);
    }

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        if (TextUtils.isEmpty(clientId)) {
            if (callback != null) {
                callback.onLoginError(new LoginError("TapLoginHelper is not initialized"));
            }
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), LOGIN_ACTIVITY));
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        Recorder.record("TapTap", "startTapLogin", (Object) permissions);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Test hook: the login screen's result. RESULT_OK with a non-empty EXTRA_OPEN_ID succeeds,
     * RESULT_CANCELED cancels, anything else is an error.
     */
    public static void handleLoginResult(int resultCode, Intent data) {
        String openId = data == null ? null : data.getStringExtra(EXTRA_OPEN_ID);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(openId)) {
            currentAccount = new TapTapAccount(openId);
            if (callback != null) {
                callback.onLoginSuccess(currentAccount);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onLoginCancel();
            }
        } else if (callback != null) {
            callback.onLoginError(new LoginError(resultCode == Activity.RESULT_OK
                    ? "login result has no open id" : "login failed with result " + resultCode));
        }
    }

    public static void logout() {
        currentAccount = null;
        Recorder.record("TapTap", "logout");
    }

    public static TapTapAccount getCurrentAccount() {
        return currentAccount;
    }

    /** Test hook: forget init, callback and account. */
    public static void reset() {
        clientId = null;
        callback = null;
        currentAccount = null;
    }
}
