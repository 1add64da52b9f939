/*
 * Holds the game's app id, key, channel and language in static fields that init fills and the
 * getters read, so the getters return "" until init runs. init also records the game activity for
 * PnApplication and starts the third-party analytics and TapTap. It creates the instance only
 * last, so getInstance stays null if any earlier step throws. logout clears every provider's
 * sign-in and the saved login keys.
 */
package app.sdk.core;

import android.app.Activity;

import app.analytics.DataHelper;
import app.analytics.FacebookHelper;
import app.analytics.GoogleHelper;
import app.analytics.TapTapHelper;
import app.util.Logger;
import app.util.PrefsUtils;
import sdk.application.PnApplication;

import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.List;

/**
 * The game's entry point: SdkManager.init from the game activity starts the SDK.
 */
public class SdkManager {
    private static SdkManager instance;
    /**
     * ActivityUtils.getAppId, getAppKey, getChannel and getLanguageId read these four through the
     * getters below.
     */
    private static String appId = "";
    private static String appKey = "";
    private static String channel = "";
    private static String langId = "";

    /** Null until init has run. */
    public static SdkManager getInstance() {
        return instance;
    }

    public static void init(Activity activity, String appid, String appkey, String channel, String langid) {
        Logger.debug("PnSDK SdkManager", "init appid: " + appid + " channel: " + channel);
        appId = appid;
        appKey = appkey;
        SdkManager.channel = channel;
        langId = langid;
        // PnApplication knows the game activity again by this name when it resumes
        PrefsUtils.putString("gameActivityName", activity.getLocalClassName());
        PnApplication.gameActivity = activity;
        DataHelper.initThirdParty(channel);
        TapTapHelper.init(activity);
        instance = new SdkManager();
    }

    /** Signs out of every provider and forgets the saved login. */
    public static void logout(Activity activity) {
        GoogleHelper.logout(activity);
        FacebookHelper.getInstance().logout();
        TapTapHelper.logout();
        // Passing null makes PrefsUtils remove each key rather than store a value, so
        // ActivityUtil.isLoggedIn then reads an empty uid.
        PrefsUtils.put("loginType", null);
        PrefsUtils.put("identifier", null);
        PrefsUtils.put("uid", null);
    }

    /** Cancels the local notifications with these ids, or all of them for null. */
    public static void deleteNotifications(List<String> ids) {
        WorkManagerHelper.deleteWork(ids);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getLangId() {
        return langId;
    }
}
