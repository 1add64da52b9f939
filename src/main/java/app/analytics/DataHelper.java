/*
 * Sends analytics to several SDKs from static methods: the tapdb path through c.d.b.a_2,
 * AppsFlyer, Toutiao AppLog, Facebook through FacebookHelper, Firebase and Kochava. initThirdParty
 * reads config keys and sets the static enable flags that every later call checks. Until it runs,
 * those flags are false, so only Facebook and Firebase receive events. trackEvent runs an optional
 * cancel check first. It then lets handleStandardEvent map known names onto each SDK's standard
 * events, and otherwise sends the raw name everywhere. Sign-in, payment, level and server methods
 * each report their data to every enabled SDK in turn.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import sdk.application.PnApplication;
import app.util.ActivityUtils;
import app.util.ConfigReader;
import app.util.Logger;
import app.util.UserSession;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state is static and shared by every caller, so the flags set by one initThirdParty call
 * affect every later report in the process.
 */
public class DataHelper {

    /**
     * Set by initThirdParty from the application context. While it is still null, the Firebase
     * branches fall back to FirebaseAnalytics.getInstance with the context that was passed in.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * True only after initThirdParty finds a non-empty tapdb config value. It guards every
     * c.d.b.a_2 call in this class.
     */
    private static boolean tapdbEnabled;

    /**
     * Set from whether the appflyer config key is present. The key's value itself is not passed to
     * AppsFlyerLib here.
     */
    private static boolean appsflyerEnabled;
    /**
     * Set true whenever toutiao_appid is non-empty, and false when it is empty.
     */
    private static boolean toutiaoEnabled;

    /**
     * Only initThirdParty assigns this, and only ever to true, right after Tracker.configure.
     */
    private static boolean kochavaEnabled;

    /**
     * 新建用户
     */
    public static void onSignIn(Activity activity) {
        // Reports a sign-in to each enabled SDK in a fixed order. Facebook and Firebase are called
        // whatever the flags say, though Facebook skips itself when its app id is empty.
        Logger.debug("PnSDK DataHelper", "didSignIn");

        // TapDB用户注册
        if (tapdbEnabled) {
            Logger.debug("PnSDK DataHelper", "TabDB didSignIn");
            // The identifier is required before c.d.b.a_2 gets anything. The uid is passed on only
            // when the identifier was present as well, so an empty identifier skips both calls.
            String userPassportId = UserSession.getInstance().getUserIdentifier();
            String userBoundId = UserSession.getInstance().getUid();
            if (!TextUtils.isEmpty(userPassportId)) {
                Logger.debug("PnSDK DataHelper", "TabDB didSignIn,identifier: " + userPassportId);
                c.d.b.a_2.p(userPassportId);
                if (!TextUtils.isEmpty(userBoundId)) {
                    Logger.debug("PnSDK DataHelper", "TabDB didSignIn,uid: " + userBoundId);
                    c.d.b.a_2.l(userBoundId);
                }
            } else {
                Logger.debug("PnSDK DataHelper", "TabDB didSignIn not setUser!");
            }
        }
        if (appsflyerEnabled) {
            // 该参数记录注册过程使用的方法
            Logger.debug("PnSDK DataHelper", "Appsflyer didSignIn");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", "");
            Logger.debug("PnSDK DataHelper",
                    "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration",
                    eventValue);
        }

        if (toutiaoEnabled) {
            Logger.debug("PnSDK DataHelper", "Toutiao didSignIn");
            // 注册
            String longinType = UserSession.getInstance().getLoginType();
            // An empty login type skips only the register event. The unique ID and the login event
            // below still go out.
            if (!TextUtils.isEmpty(longinType)) {
                GameReportHelper.onEventRegister(longinType, true);
                Logger.debug("PnSDK DataHelper", "toutiao" + " not didSignIn onEventRegister");
            } else {
                Logger.debug("PnSDK DataHelper", "longinType is empty! " + "toutiao" +
                        " not didSignIn onEventRegister");
            }

            // 设置用户标识ID, 请务必保证每个用户都有唯一的标识
            String userIdentifier = UserSession.getInstance().getUserIdentifier();
            if (!TextUtils.isEmpty(userIdentifier)) {
                AppLog.setUserUniqueID(userIdentifier);
            } else {
                Logger.debug("PnSDK DataHelper", "Toutiao didSignIn not setUserUniqueID!");
            }

            GameReportHelper.onEventLogin("",
                    true);
        }
        FacebookHelper.getInstance().logRegistration(activity);


        // [FirebaseAnalytics]登录事件
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("login", null);
        } else {
            FirebaseAnalytics.getInstance(activity).logEvent("login", null);
        }

        if (kochavaEnabled) {
            Tracker.sendEvent(
                    new Tracker.Event(8)
            );
        }
    }

    /**
     * 事件统计
     *
     * @param activity activity对象
     * @param evtName  事件名
     */
    public static void trackEvent(Activity activity, String evtName, boolean withCancelCheck) {
        Logger.info("PnSDK DataHelper", "--evtTrack()-- evtName: " + evtName);

        // 是否进行取消检查
        boolean doCancel = false;
        // With withCancelCheck false, the check is skipped. With it true, a name starting with
        // "dup" also skips the check. For example, "dupspend_10" goes straight on, while "level5"
        // is checked.
        if (withCancelCheck) {
            doCancel = true;
            // evtName must be non-null, because isEmpty and startsWith are called on it directly.
            if (!evtName.isEmpty() && evtName.startsWith("dup")) {
                doCancel = false;
            }
        }
        if (doCancel) {
            // A true result from checkAndTrack drops the event before any SDK sees it.
            boolean cancelTrack =
                    EventHelper.getInstance(activity).checkAndTrack(activity, evtName);
            if (cancelTrack) {
                Logger.debug("PnSDK DataHelper", "evtTrack>> 取消统计：" + evtName);
                return;
            }
        }

        // Known standard names are fully dispatched there, with their own per-SDK cancel checks.
        // Returning here keeps the raw name from also going through the generic path below.
        if (handleStandardEvent(activity, evtName)) {
            return;
        }
        Logger.debug("PnSDK DataHelper", "begin evtTrack...");


        // Facebook统计
        FacebookHelper.getInstance().logUnlockedAchievement(activity, evtName);

        // Appsflyer统计
        if (appsflyerEnabled) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            Logger.debug("PnSDK DataHelper", "appflyer evtTrack: " + evtName);
            AppsFlyerLib.getInstance().logEvent(activity, evtName, eventValue);
        }

        // toutiao渠道统计
        if (toutiaoEnabled) {
            Logger.debug("PnSDK DataHelper", "Toutiao evtTrack" + evtName);
            AppLog.onEventV3(evtName, new JSONObject());
        }

        Logger.debug("PnSDK DataHelper", "firebase evtTrack -start- " + evtName);
        // Firebase is called whatever the flags say, here with an empty Bundle.
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(activity).logEvent(evtName, bundle);
        Logger.debug("PnSDK DataHelper", "firebase evtTrack -end- " + evtName);
        Logger.debug("PnSDK DataHelper", "evtTrack end");
    }

    /**
     * Returns true when the name was recognised and dispatched, and false for unknown names so
     * that trackEvent sends them raw. Each track helper repeats the cancel check with the name it
     * is given, so one SDK can be suppressed while the others still report.
     */
    private static boolean handleStandardEvent(Activity activity, String evtNameBefore) {
        String evtNameAfter;
        boolean tracked = true;

        // 名称中包含stdspend的事件
        if (!evtNameBefore.isEmpty() && evtNameBefore.contains("stdspend")) {
            // The stdspend test runs before the dupspend test, so a name containing both
            // substrings takes this branch. Matching is by substring, so "xstdspendy" also
            // matches. Facebook gets a fixed event plus the raw name; the other SDKs get only the
            // raw name.
            FacebookHelper.getInstance().logTransferredEvent(activity, "Donate");
            FacebookHelper.getInstance().logTransferredEvent(activity, evtNameBefore);
            trackAppsFlyer(activity, evtNameBefore);
            trackFirebase(activity, evtNameBefore);
            trackToutiao(activity, evtNameBefore);
            return true;
        }
        // 名称中包含dupspend的事件
        if (!evtNameBefore.isEmpty() && evtNameBefore.contains("dupspend")) {
            // Same shape as the stdspend branch, but with a different fixed Facebook event.
            FacebookHelper.getInstance().logTransferredEvent(activity, "FindLocation");
            FacebookHelper.getInstance().logTransferredEvent(activity, evtNameBefore);
            trackAppsFlyer(activity, evtNameBefore);
            trackFirebase(activity, evtNameBefore);
            trackToutiao(activity, evtNameBefore);
            return true;
        }

        // 标准化事件
        switch (evtNameBefore) {
            // Names here must match exactly. Facebook, AppsFlyer and Firebase each get their
            // mapped names, and Toutiao gets the original name. For example, "stdrate" sends
            // fb_mobile_rate, af_rate, post_score and stdrate.
            case "stdstaminapurchase":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_initiated_checkout");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_initiated_checkout");
                // Firebase标准事件
                evtNameAfter = "set_checkout_option";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdexhausted":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_content_view");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_content_view");
                // Firebase标准事件
                evtNameAfter = "select_content";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdrate":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_rate");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_rate");
                // Firebase标准事件
                evtNameAfter = "post_score";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdrecharge":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_spent_credits");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_spent_credits");
                // Firebase标准事件
                evtNameAfter = "spend_virtual_currency";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdrechargeprompt":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_search");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_search");
                // Firebase标准事件
                evtNameAfter = "search";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdlevel":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_add_to_cart");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_add_to_cart");
                // Firebase标准事件
                evtNameAfter = "add_to_cart";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdtransaction":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "AdClick");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_ad_click");
                // Firebase标准事件
                evtNameAfter = "view_item";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdlackofdiamonds":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "Schedule");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_customer_segment");
                // Firebase标准事件
                evtNameAfter = "view_item_list";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdhour1":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_add_payment_info");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_add_payment_info");
                // Firebase标准事件
                evtNameAfter = "add_payment_info";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdhour3":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "fb_mobile_add_to_wishlist");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_add_to_wishlist");
                // Firebase标准事件
                evtNameAfter = "add_to_wishlist";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            case "stdmonthly":
                // Facebook标准事件
                FacebookHelper.getInstance().logTransferredEvent(activity, "Subscribe");
                // AppFlyer标准事件
                trackAppsFlyer(activity, "af_share");
                // Firebase标准事件
                evtNameAfter = "share";
                trackFirebase(activity, evtNameAfter);
                // Toutiao标准事件
                trackToutiao(activity, evtNameBefore);
                break;
            default:
                // Unknown names are sent nowhere here; the caller falls back to generic tracking.
                tracked = false;
                break;
        }
        return tracked;
    }

    /**
     * The cancel check runs before the enabled flag is read, so it is consulted even when
     * AppsFlyer is off.
     */
    private static void trackAppsFlyer(Activity activity, String evtNameAfter) {
        Logger.debug("PnSDK DataHelper", "evtTrackTransferredAppsFlyer:" + evtNameAfter);

        // 是否进行取消检查
        boolean cancelTrack =
                EventHelper.getInstance(activity).checkAndTrack(activity, evtNameAfter);
        if (cancelTrack) {
            Logger.debug("PnSDK DataHelper", "evtTrackTransferredAppsFlyer>> 取消统计：" + evtNameAfter);
            return;
        }

        // appFlyer统计
        if (appsflyerEnabled) {
            Logger.debug("PnSDK DataHelper", "evtTrack AppsFlyer: " + evtNameAfter);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(activity, evtNameAfter, eventValue);
        }
    }

    /**
     * There is no enable flag for Firebase, so only the cancel check can stop this event.
     */
    private static void trackFirebase(Activity activity, String evtNameAfter) {
        Logger.debug("PnSDK DataHelper", "evtTrackTransferredFirebase:" + evtNameAfter);

        // 是否进行取消检查
        boolean cancelTrack =
                EventHelper.getInstance(activity).checkAndTrack(activity, evtNameAfter);
        if (cancelTrack) {
            Logger.debug("PnSDK DataHelper", "evtTrackTransferredFirebase>> 取消统计：" + evtNameAfter);
            return;
        }

        Logger.debug("PnSDK DataHelper", "evtTrack firebase: " + evtNameAfter);
        FirebaseAnalytics.getInstance(activity).logEvent(evtNameAfter, null);
    }

    /**
     * Receives the untranslated name, so Toutiao gets the same name that the caller passed to
     * trackEvent.
     */
    private static void trackToutiao(Activity activity, String evtNameBefore) {
        Logger.debug("PnSDK DataHelper", "evtTrackTransferredToutiao:" + evtNameBefore);

        // 是否进行取消检查
        boolean cancelTrack =
                EventHelper.getInstance(activity).checkAndTrack(activity, evtNameBefore);
        if (cancelTrack) {
            Logger.debug("PnSDK DataHelper", "evtTrackTransferredToutiao>> 取消统计：" + evtNameBefore);
            return;
        }

        if (toutiaoEnabled) {
            Logger.debug("PnSDK DataHelper", "evtTrack Toutiao: " + evtNameBefore);
            AppLog.onEventV3(evtNameBefore, new JSONObject());
        }
    }

    /**
     * 获取Appsflyer版本号
     */
    public static String getAppsflyerVersion() {
        // Returns an empty string whenever AppsFlyer is not enabled, including before
        // initThirdParty has run.
        Logger.info("PnSDK DataHelper", "**--getAppsflyerVer()--**");
        if (appsflyerEnabled) {
            String ver = AppsFlyerLib.getInstance().getSdkVersion();
            Logger.debug("PnSDK DataHelper", "getAppsflyerVer: " + ver);
            return ver;
        }
        return "";
    }

    /**
     * 获取FirebaseCommon版本号
     */
    public static String getFirebaseCommonVersion() {
        // Returns a fixed literal rather than asking the Firebase library.
        Logger.info("PnSDK DataHelper", "**--getFirebaseCommonVer()--**");
        Logger.debug("PnSDK DataHelper", "getFirebaseCommonVer: " + "19.3.0");
        return "19.3.0";
    }

    /**
     * 启动sdk后第三方库的初始化
     *
     * @param platform 当前的sdk平台名
     */
    public static void initThirdParty(String platform) {
        // Must run before the other methods so that the enable flags reflect the configuration.
        // Calling it again re-reads every key and reassigns the tapdb, appflyer and toutiao flags.
        // It uses PnApplication.appContext, so that context must already be set.
        Logger.debug("PnSDK DataHelper", "initialThirdParty");

        // tapDbAppId
        String tapDbAppId = ConfigReader.getValue("tapdb");
        // 根据tapDbAppId判定是否启用tapDb
        if (!TextUtils.isEmpty(tapDbAppId)) {
            // tapDbDomain
            String tapDbDomain = ConfigReader.getValue("tapdb_host");
            Logger.debug("PnSDK DataHelper", "tapdbDomain: " + tapDbDomain);
            // An empty tapdb_host is simply not passed on. When present, the host is handed to
            // c.d.b.a_2.i before the f call.
            if (!TextUtils.isEmpty(tapDbDomain)) {
                Logger.debug("PnSDK DataHelper", "tapdb setHost: " + tapDbDomain);
                c.d.b.a_2.i(tapDbDomain);
            }
            Logger.debug("PnSDK DataHelper", "tapdb init...");
            tapdbEnabled = true;
            c.d.b.a_2.f(PnApplication.appContext, tapDbAppId, platform, null);
        } else {
            Logger.error("PnSDK DataHelper", "tapdb not config...");
            tapdbEnabled = false;
        }
        // [Appsflyer]
        String appflyerKey = ConfigReader.getValue("appflyer");
        if (!TextUtils.isEmpty(appflyerKey)) {
            Logger.debug("PnSDK DataHelper", "appflyer 可用...");
            appsflyerEnabled = true;
        } else {
            Logger.error("PnSDK DataHelper", "appflyer not config...");
            appsflyerEnabled = false;
        }

        // [FirebaseAnalytics]

        firebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.appContext);

        // toutiaoAppId
        String toutiaoAppId = ConfigReader.getValue("toutiao_appid");
        // Init needs both the app id and the channel. With an empty channel, AppLog.init is
        // skipped and only an error is logged.
        if (!TextUtils.isEmpty(toutiaoAppId)) {
            toutiaoEnabled = true;
            String channel = ConfigReader.getValue("channel");
            if (!TextUtils.isEmpty(channel)) {

                // 初始化头条
                Logger.debug("PnSDK DataHelper", "初始化头条");
                InitConfig config = new InitConfig(toutiaoAppId, channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                // AppLog console logging follows ActivityUtils.isDebugMode().
                if (ActivityUtils.isDebugMode()) {
                    AppLog.setEnableLog(true);
                } else {
                    AppLog.setEnableLog(false);
                }
                AppLog.init(PnApplication.appContext, config);
                Logger.debug("PnSDK DataHelper", "初始化头条结束");
            } else {
                Logger.error("PnSDK DataHelper", "toutiao_channel not config...");
            }
        } else {
            Logger.error("PnSDK DataHelper", "toutiao_appid not config...");
            toutiaoEnabled = false;
        }

        // [Facebook]
        Logger.debug("PnSDK DataHelper", "facebook >> Version：" + FacebookSdk.getSdkVersion());

        // kochavaAppGuid
        String kochavaAppGuid = ConfigReader.getValue("kochava_android");
        // Without kochava_android, nothing is configured and the flag keeps its previous value.
        if (!TextUtils.isEmpty(kochavaAppGuid)) {
            Logger.debug("PnSDK DataHelper", "初始化Kochava");
            kochavaEnabled = true;

            Tracker.configure(new Tracker.Configuration(PnApplication.appContext)
                    .setAppGuid(kochavaAppGuid));
        }
    }

    /**
     * 支付成功统计
     */
    public static void paymentSuccess(Activity activity, String productId, float price,
                                      String category, String currency, String transactionId) {
        // Each enabled SDK gets the purchase in turn. The guard below returns early for a price of
        // 0 or below, for example 0 or -1.5, so nothing at all is reported.
        Logger.info("PnSDK DataHelper", "**----paymentSuccess()----**");

        // 检查price
        if (price <= 0) {
            Logger.debug("PnSDK DataHelper", "price <= 0 , return!");
            return;
        }

        // appFlyer渠道收入
        if (appsflyerEnabled) {
            Logger.debug("SDK", String.format(Locale.CHINA,
                    "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(price),
                    category, currency));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // af_revenue carries the float price as passed. The content type is always the literal
            // google, whatever category holds.
            eventValue.put("af_revenue", price);
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id", productId);
            eventValue.put("af_currency", currency);
            AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", eventValue);
        }

        if (toutiaoEnabled) {
            Logger.debug("PnSDK DataHelper", "paymentSuccess()>> 巨量统计（头条）");
            // transactionId is used only on this path.
            paymentSuccessForToutiao(productId, price, category, currency, transactionId);
        }

        if (kochavaEnabled) {
            Tracker.sendEvent(new Tracker.Event(
                    6)
                    .setPrice(price)
                    .setCurrency(currency)
                    .setName(productId));
        }
    }

    public static void paymentSuccessForToutiao(String productId, float price,
                                                String category, String currency, String transactionId) {
        // Public, and it does not check toutiaoEnabled itself; paymentSuccess checks the flag
        // before calling. Any exception from the report is caught and logged.
        Logger.trace("**--paymentSuccessForToutiao()--**");
        // The price is cast to int, so 6.99 is reported as 6. A fixed ¥ symbol is sent in place of
        // the currency argument, and the quantity is always 1.
        try {
            // 巨量计费
            GameReportHelper.onEventPurchase(
                    "",
                    productId,
                    productId,
                    1,
                    transactionId,
                    "¥",
                    true,
                    (int) price
            );
        } catch (Exception e) {
            Logger.error("PnSDK DataHelper", "paymentSuccessForToutiao has exception: ");
            e.printStackTrace();
        }
    }

    /**
     * 设置账号等级
     */
    public static void setLevel(int levelInt) {
        // Uses the application context throughout, so it needs no Activity. Every enabled SDK gets
        // the same integer level.
        Logger.info("PnSDK DataHelper", "setLevel() level:" + levelInt);
        if (tapdbEnabled) {
            c.d.b.a_2.j(levelInt);
        }
        if (appsflyerEnabled) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", levelInt);
            AppsFlyerLib.getInstance().logEvent(PnApplication.appContext,
                    "af_level_achieved", eventValue);
        }

        if (toutiaoEnabled) {
            GameReportHelper.onEventUpdateLevel(levelInt);
        }

        FacebookHelper.getInstance().logLevel(PnApplication.appContext, levelInt);

        Bundle bundle = new Bundle();
        // Firebase level_up carries the level as a long under the key "level".
        bundle.putLong("level", levelInt);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("level_up", bundle);
        } else {
            FirebaseAnalytics.getInstance(PnApplication.appContext).logEvent("level_up", bundle);
        }

        // Kochava gets the level as a decimal string; for example, 12 becomes "12".
        if (kochavaEnabled) {
            Tracker.sendEvent(new Tracker.Event(
                    5)
                    .setLevel(String.format("%d", levelInt))
            );
        }
    }

    public static void setServer(String serverId) {
        // Only the tapdb path receives the server id; no other SDK is told.
        Logger.debug("PnSDK DataHelper", "setServer() svrid:" + serverId);
        if (tapdbEnabled) {
            c.d.b.a_2.n(serverId);
        }
    }
}
