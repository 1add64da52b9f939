/*
 * Wraps the TapTap login SDK behind a configuration check. Each public method first checks that
 * the tap_clientid config value is non-empty. If it is empty, the method does nothing, or returns
 * "". init hands the client id to TapLoginHelper, and login does not repeat that step. login
 * registers a fresh result callback and starts login on the UI thread. That callback turns
 * success, cancel and error into LoginCallback.onResult calls.
 */
package app.analytics;

import android.app.Activity;
import android.text.TextUtils;

import app.util.ActivityUtils;
import app.util.ConfigReader;
import app.util.Logger;

import com.taptap.sdk.LoginError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.TapTapAccount;

public class TapTapHelper {


    /**
     * @return
     * @Description 获取Tap ver
     */
    public static String getTapVersion() {
        Logger.trace("PnSDK TapTapHelper", "**--getTapVer()--**");
        if (!isConfigured()) {
            Logger.debug("PnSDK TapTapHelper", "!isConfigTap 返回空字符串");
            return "";
        }
        // A fixed string, not read from the SDK, and returned only when tap_clientid is set.
        String tapVer = "2.6.0";
        Logger.debug("PnSDK TapTapHelper", "getTapVer(): " + tapVer);
        return tapVer;
    }

    /**
     * @param activity
     * @Description 初始化Tap
     * 当调用该方法，才是真正初始化Tap
     */
    public static void init(Activity activity) {
        Logger.debug("PnSDK TapTapHelper", "initTapTap()");
        if (!isConfigured()) {
            return;
        }
        //初始化TapLoginHelper
        TapLoginHelper.init(
                activity,
                ConfigReader.getValue("tap_clientid"),
                new LoginSdkConfig()
        );
    }

    /**
     * @return boolean
     * @Description 是否配置initializeTapTap
     */
    private static boolean isConfigured() {
        Logger.debug("PnSDK TapTapHelper", "isConfigTap()");
        // The config value is read again on every call, so a missing or empty tap_clientid
        // disables every entry point.
        if (TextUtils.isEmpty(ConfigReader.getValue("tap_clientid"))) {
            Logger.debug("PnSDK TapTapHelper", "tapClientId is empty, not config tap");
            return false;
        }
        Logger.debug("PnSDK TapTapHelper", "has tapClientId , config tap");
        return true;
    }

    public static void login(final Activity activity, final LoginCallback loginCallback) {
        Logger.debug("PnSDK TapTapHelper", "login()");
        if (!isConfigured()) {
            return;
        }
        // Registration and login start both run on the UI thread, so login may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapTapHelper.registerLoginCallback(loginCallback);
                // Only the public_profile scope is requested.
                TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
            }
        });
    }


    /**
     * @Description 退出登录
     */
    public static void logout() {
        Logger.debug("PnSDK TapTapHelper", "logout()");
        if (!isConfigured()) {
            return;
        }
        TapLoginHelper.logout();
    }

    /**
     * 登录回调
     *
     * @Description TapTap注册登录回调监听
     */
    private static void registerLoginCallback(final LoginCallback cb) {
        Logger.debug("PnSDK TapTapHelper", "registerLoginResult()");
        if (!isConfigured()) {
            return;
        }
        //注册登录回调监听
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback(){
            @Override
            public void onLoginSuccess(TapTapAccount currentTapAccount) {
                if (currentTapAccount == null) {
                    // A null account is reported as a failure with the TAP_LOGIN_FAIL text.
                    cb.onResult(false, "", ActivityUtils.getString("TAP_LOGIN_FAIL"));
                    return;
                }
                String tapOpenId = currentTapAccount.getOpenId();

                // A null openId is turned into "" so the check below handles null and empty the
                // same way.
                if (TextUtils.isEmpty(tapOpenId)) {
                    tapOpenId = "";
                }
                // Success depends only on a non-empty openId. The message is the TAP_LOGIN_FAIL
                // text even on success, e.g. openId "abc" gives (true, "abc", that text), so
                // callers should read the message only when the flag is false.
                cb.onResult(!"".equals(tapOpenId), tapOpenId, ActivityUtils.getString("TAP_LOGIN_FAIL"));
            }

            @Override
            public void onLoginCancel() {
                // A cancelled login reports the NOT_AUTH text rather than the failure text.
                cb.onResult(false, "", ActivityUtils.getString("NOT_AUTH"));
            }

            @Override
            public void onLoginError(LoginError error) {
                // The details in LoginError are not passed on; every error gives the same
                // TAP_LOGIN_FAIL text.
                cb.onResult(false, "", ActivityUtils.getString("TAP_LOGIN_FAIL"));
            }
        });
    }
}
