/*
 * Wraps the Facebook SDK for app-event logging and login, as a lazily created singleton that holds
 * the Facebook app id and one CallbackManager. Every logging method returns early when the app id
 * is empty. Most of them also consult EventHelper.checkAndTrack with the event name and drop the
 * event when it returns true. login registers a callback on the shared CallbackManager and starts
 * the Facebook login UI. The host activity must pass its results to onActivityResult so the
 * manager can deliver the outcome to that callback.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import sdk.application.PnApplication;
import app.util.Logger;
import app.util.ResourceLookup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FacebookHelper instance;

    /**
     * Read once from the facebook_appid string resource. An empty value turns every logging method
     * into a no-op and makes onActivityResult return early.
     */
    private String appId;
    /**
     * Shared by login, which registers its callback on it, and onActivityResult, which feeds it
     * the activity results.
     */
    private CallbackManager callbackManager;

    private FacebookHelper() {
        // PnApplication.appContext must be set before the first getInstance call.
        int appIdStrId = ResourceLookup.getIdentifier("facebook_appid", "string");
        appId = PnApplication.appContext.getString(appIdStrId);
        callbackManager = CallbackManager.Factory.create();
    }

    public static FacebookHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FacebookHelper();
        return instance;
    }

    /**
     * 完成注册
     *
     * @param context
     */
    public void logRegistration(Context context) {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("PnSDK FacebookHelper",
                    "facebookAppId is empty, completedRegistration return! ");
            return;
        }
        Logger.debug("PnSDK FacebookHelper", "completedRegistration");
        // This runs after the app id test, so the cancel check is not consulted when Facebook has
        // no app id.
        if (EventHelper.getInstance(context)
                .checkAndTrack(context, "fb_mobile_complete_registration")) {
            Logger.debug("PnSDK FacebookHelper",
                    "completedRegistration>> 取消统计：" + "fb_mobile_complete_registration");
            return;
        }
        AppEventsLogger.newLogger(
                context,
                appId,
                null
        ).logEvent("fb_mobile_complete_registration");
    }

    /**
     * 评分，星级五级按钮
     */
    public void logRated() {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("PnSDK FacebookHelper", "facebookAppId is empty, appEventNameRated return! ");
            return;
        }
        Logger.debug("PnSDK FacebookHelper", "appEventNameRated");
        if (EventHelper.getInstance(PnApplication.appContext)
                .checkAndTrack(PnApplication.appContext, "fb_mobile_rate")) {
            Logger.debug("PnSDK FacebookHelper",
                    "appEventNameRated>> 取消统计：" + "fb_mobile_rate");
            return;
        }
        // Logged with a value of 0.0 and no parameters, on the application context rather than an
        // Activity.
        AppEventsLogger.newLogger(
                PnApplication.appContext,
                appId,
                null
        ).logEvent("fb_mobile_rate", 0.0, null);
    }

    /**
     * 解锁成就事件
     *
     * @param activity
     * @param eventName
     */
    public void logUnlockedAchievement(Activity activity, String eventName) {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("PnSDK FacebookHelper",
                    "facebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }
        Logger.debug("PnSDK FacebookHelper", "evtUnlockedAchievement: " + eventName);

        Logger.debug("PnSDK FacebookHelper", "facebook evtUnlockedAchievement");
        // There is no cancel check here. Every call sends the fixed achievement event followed by
        // the raw name, so one generic trackEvent produces two Facebook events.
        AppEventsLogger logger = AppEventsLogger.newLogger(
                activity,
                appId,
                null
        );
        logger.logEvent("fb_mobile_achievement_unlocked");
        logger.logEvent(eventName);
    }

    /**
     * 写入用户等级
     *
     * @param context
     * @param level   等级
     */
    public void logLevel(Context context, Integer level) {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("PnSDK FacebookHelper", "facebookAppId is empty, trackLevel return! ");
            return;
        }
        Logger.debug("PnSDK FacebookHelper", "trackAccount level:" + level);
        // level is unboxed with intValue, so a null Integer throws. The level becomes the event's
        // numeric value.
        AppEventsLogger.newLogger(
                context,
                appId,
                null
        ).logEvent("fb_mobile_level_achieved", level.intValue());
    }

    /**
     * 标准化事件
     *
     * @param eventName 标准化事件名
     */
    public void logTransferredEvent(Activity activity, String eventName) {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("PnSDK FacebookHelper", "facebookAppId is empty, evtTrackTransferred return! ");
            return;
        }
        Logger.debug("PnSDK FacebookHelper", "evtTrackTransferred:" + eventName);
        // The check uses the mapped name; for example, it checks fb_mobile_rate rather than
        // stdrate.
        if (EventHelper.getInstance(activity).checkAndTrack(activity, eventName)) {
            Logger.debug("PnSDK FacebookHelper", "evtTrackTransferred>> 取消统计：" + eventName);
            return;
        }
        AppEventsLogger.newLogger(
                activity,
                appId,
                null
        ).logEvent(eventName);
    }

    /**
     * 授权登录，获取账号
     *
     * @param activity
     */
    public void login(Activity activity, LoginCallback callback) {
        Logger.debug("PnSDK FacebookHelper", "facebook login");

        // A valid, unexpired token plus a cached Profile short-circuits login: the callback gets
        // the profile id at once and no UI is shown. A valid token with no Profile still goes
        // through the full login.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean loggedIn = accessToken != null && !accessToken.isExpired();
        if (loggedIn) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                callback.onResult(true, profile.getId(), "");
                return;
            }
        }
        // 注册回调
        LoginManager.getInstance()
                .registerCallback(
                        callbackManager,
                        new FacebookCallback<LoginResult>() {
                            // Registered before the login UI starts, because the outcome arrives
                            // later through onActivityResult and the shared CallbackManager.
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Logger.debug("PnSDK FacebookHelper", "facebook login onSuccess");
                                // A missing result or token counts as failure. The caller gets
                                // false with a message, and the session is logged out.
                                if (loginResult != null && loginResult.getAccessToken() != null) {
                                    String userId = loginResult.getAccessToken().getUserId();
                                    Logger.debug("PnSDK FacebookHelper", "userId: " + userId);
                                    callback.onResult(true, userId, "");
                                } else {
                                    Logger.error("PnSDK FacebookHelper", "loginResult is null ," +
                                            "return!");
                                    callback.onResult(false, "", "Facebook获取AccessToken异常！");
                                    logout();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Cancellation reports false with an empty message and leaves any
                                // token untouched.
                                Logger.debug("PnSDK FacebookHelper", "Facebook login onCancel");
                                callback.onResult(false, "", "");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Logger.error("PnSDK FacebookHelper",
                                        "Fabcebook onError: " + exception.toString());
                                if (exception != null) {
                                    callback.onResult(false, "", exception.getMessage());
                                } else {
                                    callback.onResult(false, "", "Facebook 登录错误！");
                                }
                                // 如果仍有授权，移除登录状态
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    // Clears a leftover token so that the next login call does not
                                    // short-circuit on it.
                                    LoginManager.getInstance().logOut();
                                }
                            }
                        }
                );
        // 调起系统界面登陆
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

    }

    /**
     * 退出登录
     */
    public void logout() {
        Logger.debug("PnSDK FacebookHelper", "facebook logout");
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("PnSDK FacebookHelper", "requestCode:" + requestCode);
        // Returns before forwarding when the app id is empty or the SDK is not initialised, so no
        // login callback fires in that case.
        if (TextUtils.isEmpty(appId) || !FacebookSdk.isInitialized()) {
            Logger.error("PnSDK FacebookHelper",
                    "onActivityResult" + " facebookAppId is empty"
                            + ", or facebook not initialized! facebookAppId: "
                            + appId);
            return;
        }
        // Only the Login and Share request codes are forwarded; any other result is ignored here.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                || requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Logger.log("not facebook login or share ,return");
        }
    }
}
