/*
 * Initializes the SDK when the process starts and keeps process-wide state in static fields.
 * `initApi` sets up preferences and AppsFlyer, reads `pnsdk/config.json` from assets into memory
 * and preferences, registers activity lifecycle callbacks, runs `JLibrary.InitEntry`, and sets up
 * Ali cloud push with its notification channel. The lifecycle callbacks count started activities
 * to tell foreground from background. On each move to the foreground they load `alive.html` in an
 * offscreen `PnWebView` and schedule a task that repeats every two minutes and may load an
 * anti-addiction page. `checkAntiAddiction` and `checkRestartAntiAddiction` pause and resume that
 * task through a shared counter, and weak references to created activities let `exitApp` finish
 * them all.
 */
package sdk.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.Configuration;

import app.ResId;
import app.sdk.core.account.ActivityUtil;
import app.webview.BaseFragment;
import app.util.ActivityUtils;
import app.util.ConfigReader;
import app.util.Logger;
import app.util.PrefsUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.JLibrary;
import com.pn.sdk.wrappWebview.PnWebView;
import com.pn.sdk.wrappWebview.JsApiBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnApplication extends Application implements Configuration.Provider {

    /**
     * In-memory copy of the raw config text under the key "config", filled by `initApi`.
     */
    public static Map<String, String> configMap = new HashMap<>();
    public static JSONObject configJson;//当前的配置文件
    /**
     * Set by `initApi` before any other setup step, because AppsFlyer, push setup and every
     * `PnWebView` created here read it.
     */
    public static Application appContext;
    /**
     * Set only in `onActivityResumed`, when the activity's local class name equals the
     * "gameActivityName" preference.
     */
    public static Activity gameActivity = null;//当前的游戏Activity

    /**
     * Number of distinct suppression schemes still outstanding; while it is above zero, entering
     * the foreground does not schedule the timed task.
     */
    public static int disableFcmDialogNum = 0;

    /**
     * The no-argument `Handler` binds to the looper of the thread that first loads this class, and
     * every timed task runs on that thread.
     */
    private static Handler handler = new Handler();

    private static String appsFlyerKey;
    /**
     * Timed task shared by scheduling, pausing and restarting; `removeCallbacks` can cancel it
     * only because the same instance is always posted.
     */
    private static Runnable antiAddictionCheck = new Runnable() {//定时触发任务
        @Override
        public void run() {
            Logger.verbose("PnSDK PnApplication", "执行定时任务");
            if (gameActivity != null) {
                ActivityUtil.checkActivity(gameActivity);
            }

            //防沉迷提示
            if (ActivityUtils.needsAntiAddictionCheck()) {
                Logger.debug("PnSDK PnApplication", "防沉迷检查");
                // Each check builds a new offscreen web view and exposes the bridge to page script
                // as "PnSDKNative".
                PnWebView webView = new PnWebView(appContext);
                JsApiBridge bridge = new JsApiBridge(webView, null);
                webView.addJavascriptInterface(bridge, "PnSDKNative");
                String page = "antiaddiction.html";
                String url = "file:///android_asset/pnsdk/ui/pages/" + page;
                webView.loadUrl(url);
            }
            // The task reposts itself, so it repeats every 120000 ms until `removeCallbacks`
            // cancels it on background or pause.
            handler.postDelayed(this, 2 * 60 * 1000);// 每2分钟执一次
        }
    };

    /**
     * Incremented on each start and decremented on each stop. For example, A starts (1,
     * foreground), B starts (2), A stops (1, still foreground), B stops (0, background).
     */
    private static int startedActivityCount = 0;
    /**
     * Flips only on transitions, so `onReopenApp` and timer scheduling run once per entry to the
     * foreground, not once per started activity.
     */
    private static boolean inForeground = false;//标识app是否在前台

    /**
     * Weak references let destroyed activities be collected even if `removeActivity` never runs
     * for them; entries are added on create and removed on destroy.
     */
    private static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * Schemes already counted in `disableFcmDialogNum`, so a repeated scheme is not counted twice.
     */
    private static List<String> disableFcmList = new ArrayList<>();

    private static void addActivity(Activity activity) {
        if (activity != null) {
            activityRefs.add(new WeakReference<>(activity));
        }
    }

    /**
     * Returns true only for a new scheme that contains "disable_fcm_dialog". For example, two
     * distinct such schemes raise the counter to 2 and cancel the timer, while a repeat of either
     * returns false and leaves the counter unchanged.
     */
    public static boolean checkAntiAddiction(String scheme) {
        Logger.verbose("PnSDK PnApplication", "**--checkAntiAddiction--**");
        if (!TextUtils.isEmpty(scheme) && scheme.contains("disable_fcm_dialog")) {
            Logger.debug("PnSDK PnApplication", "checkAntiAddiction contains: disable_fcm_dialog");

            if (!disableFcmList.contains(scheme)) {
                Logger.debug("PnSDK PnApplication", "checkAntiAddiction , pauseDelayed!");

                disableFcmList.add(scheme);
                disableFcmDialogNum++;
                Logger.debug("PnSDK PnApplication", "checkAntiAddiction , pauseDelayed , disableFcmDialogNum: " + disableFcmDialogNum);
                pauseDelayed();
                return true;
            }
        }
        return false;
    }

    /**
     * Each call releases one suppression. Starting from 2, the first call leaves 1 and does
     * nothing more; the second reaches 0, clears the scheme list and tries to restart the timer.
     * At 0 or below, the method returns at once.
     */
    public static void checkRestartAntiAddiction() {
        Logger.verbose("PnSDK PnApplication", "**--checkRestartAntiAddiction--**");
        if (disableFcmDialogNum <= 0) {
            Logger.verbose("PnSDK PnApplication", "checkRestartAntiAddiction donot need checkRestart! disableFcmDialogNum: " + disableFcmDialogNum);
            return;
        }
        --disableFcmDialogNum;
        Logger.debug("PnSDK PnApplication", "checkRestartAntiAddiction , closed addiction, disableFcmDialogNum: " + disableFcmDialogNum);
        if (disableFcmDialogNum <= 0) {
            disableFcmList.clear();
            Logger.debug("PnSDK PnApplication", "checkRestartAntiAddiction , restartDelayed!");
            restartDelayed();
        }
    }

    /**
     * Notification channels exist only from API 26, so older devices skip this; the "ALI" channel
     * is created before push registration in `initCloudChannel`.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug("PnSDK PnApplication", "**--createNotificationChannel()--**");
            // 通知渠道的id
            String id = "ALI";
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "ali push";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);

            // 配置通知渠道的属性
            channel.setDescription(description);
            // 设置通知出现时的闪烁（如果 android 设备支持的话）
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            channel.enableVibration(true);
            // Durations are in milliseconds and alternate wait and vibrate, starting with a 100 ms
            // wait.
            channel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // 最后在notificationManager中创建该通知渠道
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Finishes each tracked activity that is still reachable, skips references already cleared,
     * then empties the list.
     */
    public static void exitApp() {
        int count = activityRefs.size();
        for (int i = 0; i < count; i++) {
            WeakReference<Activity> activityWeakReference = activityRefs.get(i);
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                Logger.debug("PnSDK PnApplication", "exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }

        if (activityRefs != null && activityRefs.size() > 0) {
            activityRefs.clear();
        }
    }

    /**
     * Builds the callbacks that drive foreground tracking, the record of the game activity, and
     * the exit check when the main activity is destroyed.
     */
    private static Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityCreated: " + activity.getLocalClassName());
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityStarted: " + activity.getLocalClassName());
                startedActivityCount++;
                if (!inForeground) {
                    inForeground = true;
                    Logger.info("PnSDK PnApplication", "app into forground ");
                    // The first run comes two minutes after entering the foreground, and only when
                    // no suppression is outstanding; otherwise `restartDelayed` schedules it
                    // later.
                    if (handler != null && disableFcmDialogNum <= 0) {
                        handler.postDelayed(antiAddictionCheck, 2 * 60 * 1000);// 每2分钟执一次
                    }
                    // Runs on every background-to-foreground transition, including the first
                    // activity start after launch.
                    onReopenApp();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityResumed: " + activity.getLocalClassName());

                //记录当前Activity
                if (activity.getLocalClassName().equals(PrefsUtils.getString("gameActivityName", ""))) {
                    gameActivity = activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityPaused: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityStopped: " + activity.getLocalClassName());
                startedActivityCount--;
                // Only the stop that takes the count to zero marks the app as backgrounded and
                // cancels the pending timed task.
                if (!hasStartedActivities()) {
                    inForeground = false;
                    Logger.error("PnSDK PnApplication", "app into background ");
                    if (handler != null) {
                        handler.removeCallbacks(antiAddictionCheck);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivitySaveInstanceState: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.debug("PnSDK PnApplication", "Lifecycle: ");
                Logger.verbose("PnSDK PnApplication", "onActivityDestroyed: " + activity.getLocalClassName());
                // Applies only to the activity whose local class name is
                // "com.pn.sdk.activitys.PnMainActivity", and only when no activity remains
                // started.
                if (TextUtils.equals(activity.getLocalClassName(), "com.pn.sdk.activitys.PnMainActivity")) {
                    if (!hasStartedActivities()) {
                        // The cast assumes that activity is an `AppCompatActivity` so its support
                        // fragment manager can be read.
                        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                        if (fragmentManager != null) {
                            BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentById(ResId.frameLayout);
                            if (baseFragment != null && baseFragment.isHiddenClose()) {
                                // All tracked activities are finished only when the fragment in
                                // `ResId.frameLayout` reports a hidden close and the
                                // anti-addiction state is "restricted".
                                if (ActivityUtils.getAntiAddictionState().equals("restricted")) {
                                    Logger.debug("PnSDK PnApplication", "onActivityDestroyed ，防沉迷状态，退出app！");
                                    PnApplication.exitApp();
                                } else {
                                    Logger.debug("PnSDK PnApplication", "onActivityDestroyed ，不是防沉迷状态");
                                }
                            } else {
                                if (baseFragment != null) {
                                    Logger.debug("PnSDK PnApplication", "onActivityDestroyed , baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
                                } else {
                                    Logger.debug("PnSDK PnApplication", "onActivityDestroyed , baseFragment is null!");
                                }
                            }
                        }
                    }
                }
                // Runs for every destroyed activity, whichever branch above was taken.
                removeActivity(activity);
            }
        };
    }

    /**
     * Reads the dev key from the "appflyer" config entry; an empty key skips all AppsFlyer setup.
     * The conversion listener only logs what it receives.
     */
    private static void initAppsFlyer() {
        appsFlyerKey = ConfigReader.getValue("appflyer");
        Logger.debug("PnSDK PnApplication", "AF_DEV_KEY: " + appsFlyerKey);
        if (TextUtils.isEmpty(appsFlyerKey)) {
            Logger.error("PnSDK PnApplication", "appflyer key is empty , initAppFlyer return! ");
            return;
        }
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.debug("PnSDK PnApplication", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.debug("PnSDK PnApplication", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Logger.debug("PnSDK PnApplication", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.debug("PnSDK PnApplication", "error onAttributionFailure : " + errorMessage);
            }
        };

        // `init` is called before `start`, and both use `appContext`, which `initApi` has already
        // set.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, appContext.getApplicationContext());
        AppsFlyerLib.getInstance().start(appContext);

        // Verbose AppsFlyer logging is turned on only when `ActivityUtils` reports debug mode.
        if (ActivityUtils.isDebugMode()) {
            Logger.debug("PnSDK PnApplication", "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
    }

    private static void initCloudChannel(Context context) {
        Logger.debug("PnSDK PnApplication", "ali cloud push, initCloudChannel");
        try {
            createNotificationChannel(context);
            // The push app key and secret come from the config entries "alipush_id" and
            // "alipush_secret".
            String alipushId = ConfigReader.getValue("alipush_id");
            String alipushSecret = ConfigReader.getValue("alipush_secret");

            Logger.debug("PnSDK PnApplication", "alipushId:" + alipushId);
            // the secret itself is never written to the log
            Logger.debug("PnSDK PnApplication", "alipushSecret set: " + !TextUtils.isEmpty(alipushSecret));
            PushInitConfig initConfig = new PushInitConfig.Builder()
                    .application(appContext)
                    .appKey(alipushId)
                    .appSecret(alipushSecret)
                    .build();
            PushServiceFactory.init(initConfig);
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            // Both registration callbacks are empty, so neither success nor failure is acted on.
            cloudPushService.register(context, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                }
            });

            // Holds -1 unless the manifest metadata supplies an icon, and the push small icon is
            // set only when a real value was found.
            int icon = -1;
            try {
                ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai && null != ai.metaData) {
                    // Reuses the resource id from the Firebase default-notification-icon metadata
                    // key as the push small icon.
                    icon = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (icon != -1) {
                cloudPushService.setNotificationSmallIcon(icon);
            }
        } catch (Throwable throwable) {
            Logger.error("PnSDK PnApplication", "初始化ali失败，检查是否缺少包！");
            throwable.printStackTrace();
        }
    }

    /**
     * True while at least one activity is between start and stop.
     */
    private static boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }

    /**
     * Api  初始化
     */
    public static void initApi(Application context) {
        // Order matters: `appContext` is set first and `PrefsUtils.init` runs before any
        // preference write.
        Logger.debug("PnSDK PnApplication", "api onCreate");

        appContext = context;

        PrefsUtils.init();

        initAppsFlyer();

        // The same config text is stored in `configMap` and in the preferences "config" and
        // "localConfigJson".
        String configJsonStr = ActivityUtils.readAssetText("pnsdk/config.json");
        Logger.debug("PnSDK PnApplication", "configJson: " + configJsonStr);
        configMap.put("config", configJsonStr);
        PrefsUtils.putString("config", configJsonStr);
        PrefsUtils.putString("localConfigJson", configJsonStr);
        try {
            // If parsing fails, `configJson` keeps its previous value, which is null on first
            // launch.
            configJson = new JSONObject(configJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Activities created before this registration are neither counted nor tracked.
        context.registerActivityLifecycleCallbacks(createLifecycleCallbacks());

        try {
            // A missing library surfaces as `NoClassDefFoundError`, which is caught separately
            // from other exceptions; both only log.
            JLibrary.InitEntry(appContext);
        } catch (NoClassDefFoundError throwable) {
            Logger.error("PnSDK PnApplication", "JLibrary 空指针 检查是否缺少 msa_mdid_1.0.13.aar");
            throwable.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initCloudChannel(appContext);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs all SDK setup once per process, with this application as the context.
        initApi(this);
    }

    /**
     * WorkManager starts on demand with this, the first time the local notifications use it.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Returns the default configuration with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }

    /**
     * Loads `alive.html` in a new offscreen web view with the "PnSDKNative" bridge; the view is
     * never attached to a layout here.
     */
    private static void onReopenApp() {
        Logger.debug("PnSDK PnApplication", "**--onReopenApp--** 应用切到前台");
        PnWebView webView = new PnWebView(appContext);
        JsApiBridge bridge = new JsApiBridge(webView, null);
        webView.addJavascriptInterface(bridge, "PnSDKNative");
        String page = "alive.html";
        String url = "file:///android_asset/pnsdk/ui/pages/" + page;
        webView.loadUrl(url);
    }

    /**
     * 暂停触发
     */
    public static void pauseDelayed() {
        // Cancels only the pending timed task and leaves `disableFcmDialogNum` and the scheme list
        // untouched.
        Logger.verbose("PnSDK PnApplication", "**--pauseDelayed--**");
        if (handler != null) {
            Logger.debug("PnSDK PnApplication", "pauseDelayed removeCallbacks");
            handler.removeCallbacks(antiAddictionCheck);
        }
    }

    /**
     * Matches by identity and removes only the first match; the `break` ends the loop straight
     * after removal, so no index past the shrunken list is read.
     */
    private static void removeActivity(Activity activity) {
        int count = activityRefs.size();
        for (int i = 0; i < count; i++) {
            WeakReference<Activity> weakReference = activityRefs.get(i);
            Activity current = weakReference.get();
            if (current == activity) {
                activityRefs.remove(weakReference);
                break;
            }
        }
    }

    /**
     * 重新触发
     */
    public static void restartDelayed() {
        // While backgrounded, nothing is posted here; once the counter is back at zero, the next
        // `onActivityStarted` schedules the task.
        Logger.verbose("PnSDK PnApplication", "**--restartDelayed--**");
        if (inForeground && handler != null) {
            Logger.debug("PnSDK PnApplication", "restartDelayed postDelayed");
            handler.postDelayed(antiAddictionCheck, 2 * 60 * 1000);// 延时2分钟
        }
    }

}
