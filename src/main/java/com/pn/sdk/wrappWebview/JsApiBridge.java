/*
 * Receives JSON commands from page JavaScript through the single Method entry point and dispatches
 * on their "method" field. Asynchronous requests are answered by building a javascript: URL that
 * calls PnSDK.resolvePromise in the page with the caller's promiseId, a result and an error, and
 * posting it as a JsCall. The commands cover login, Google Play billing, WeChat and Alipay
 * payments, key-value storage, page and fragment navigation, broadcasts to the host app,
 * clipboard, analytics and local notifications. Google billing results arrive later through the
 * listener from createBillingListener, which answers whichever promiseId was last stored in the
 * promiseId field, so only one billing request should be outstanding at a time.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.sdk.core.SdkManager;
import app.sdk.core.account.ActivityUtil;
import app.sdk.core.alipay.AlipayLauncher;
import app.sdk.core.alipay.PayCallback;
import app.analytics.DataHelper;
import app.analytics.LoginCallback;
import app.analytics.StoreReviewHelper;
import app.analytics.TapTapHelper;
import sdk.application.PnApplication;
import app.billing.BillingListener;
import app.billing.BillingManager;
import app.sdk.core.pay.PayRequest;
import app.util.ActivityUtils;
import app.util.ClipboardUtils;
import app.util.Logger;
import app.util.MessageUtils;
import app.util.ParamMap;
import app.util.PrefsUtils;
import app.util.ResourceLookup;
import app.webview.BaseFragment;
import app.webview.SingleFragmentManager;
import app.webview.WaitFragment;
import app.webview.WebFragment;
import app.sdk.core.wechat.WeChatInstallCallback;
import app.sdk.core.wechat.WeChatPayer;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.firebase.FcmManager;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one WebView page. The constructor used decides which fields are set,
 * and so which commands can work: billing needs the isgoogle constructor, and anything touching
 * activity or baseFragment needs one of the first two.
 */
public class JsApiBridge {

    /**
     * Used for login, payment, clipboard and intents; stays null with the WebView-only
     * constructor.
     */
    private Activity activity;
    private WebView webView;
    /**
     * Page that owns the WebView; closePage removes it and showHomePage and the "301" open target
     * update it.
     */
    private BaseFragment baseFragment;
    /**
     * Stack of fragments in the hosting activity; when it empties after a removal, the activity is
     * finished.
     */
    private SingleFragmentManager fragmentManager;
    /**
     * Non-null only when built with isgoogle true; every billing path checks it or relies on pay
     * having checked it.
     */
    private BillingManager billingManager;

    /**
     * Promise of the latest billing request (pay, getProduct, getPendingTransaction). The billing
     * listener's callbacks have no request context, so they resolve this value; a second request
     * overwrites it before the first is answered.
     */
    private String promiseId;

    /**
     * Derives the WebView and fragment manager from the fragment, so baseFragment must not be
     * null; billingManager stays null.
     */
    public JsApiBridge(Activity activity, BaseFragment baseFragment) {
        this.activity = activity;
        this.baseFragment = baseFragment;
        this.webView = baseFragment.getWebView();
        fragmentManager = baseFragment.getSingleFragmentManager();
    }

    public JsApiBridge(Activity activity, BaseFragment baseFragment , boolean isgoogle) {
        this(activity,baseFragment);
        if (isgoogle){
            // The listener is created per instance, so purchase callbacks resolve this bridge's
            // promiseId field.
            billingManager = new BillingManager(this.activity,createBillingListener());
        }
        fragmentManager = baseFragment.getSingleFragmentManager();
    }

    /**
     * activity and baseFragment stay null here: queryPendingTransaction throws
     * NullPointerException, and showHomePage, the "301" open target and closePage dereference or
     * pass the null fragment.
     */
    public JsApiBridge(WebView webView , SingleFragmentManager singleFragmentManager) {
        this.webView = webView;
        fragmentManager = singleFragmentManager;
    }

    /**
     * 消耗型商品和订阅型商品分别掉用
     *
     * @param type      inapp subs
     * @param productId productId
     */
    private void queryProductForPay(String type, final String productId, String promiseId) {
        // Looks up one product and starts Google's purchase flow for it. An empty type queries
        // "inapp" first and, if the product is absent, recurses once with "subs"; a second miss
        // resolves the promise with neither result nor error. Example: pay("p1", "gem") with only
        // a subscription "gem" goes inapp (miss), then subs (hit), then initiatePurchaseFlow. The
        // purchase outcome is not sent here but later by the billing listener.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        billingManager.querySkuDetailsAsync(TextUtils.isEmpty(type) ? "inapp" : type, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                Logger.debug("PnSDK JsApi","billingResult.getResponseCode(): " + result.getResponseCode());

                // -1 is the code billingCodeToMessage maps to SERVICE_DISCONNECTED and 5 the one
                // it maps to DEVELOPER_ERROR; both, and a null list, answer with error "12".
                if (result.getResponseCode() == -1) {
                    Logger.error("PnSDK JsApi","billingClient isReady == false! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                } else if (result.getResponseCode() == 5) {
                    Logger.error("PnSDK JsApi","Please fix the input params. SKU type can't be empty. ");
                    resolvePromise(promiseId, null, "12");
                } else if (skuDetailsList == null) {
                    Logger.error("PnSDK JsApi","querySkuDetails failed, no product list! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                }else {

                    boolean found = false;
                    for (SkuDetails skuDetails : skuDetailsList){
                        // Only an exact SKU match counts; the first match starts the flow and the
                        // loop stops.
                        if (skuDetails.getSku().equals(productId)){
                            Logger.info("PnSDK JsApi","存在此商品：" + skuDetails.getSku());
                            found = true;
                            // 消除型商品传INAPP订阅型商品传SUBS
                            billingManager.initiatePurchaseFlow(skuDetails);
                            break;
                        }
                    }

                    if (!found){

                        if (TextUtils.isEmpty(type)){
                            Logger.debug("PnSDK JsApi","执行购买时，未查询到消费型商品，开始查询订阅");
                            // The non-empty "subs" type on the recursive call is what makes the
                            // second miss take the else branch instead of looping.
                            queryProductForPay("subs",productId,promiseId);
                        }else {
                            Logger.error("PnSDK JsApi","执行购买时，消耗型商品和订阅都不存在");
                            resolvePromise(promiseId, null, null);
                        }

                    }

                }
            }
        });
    }

    /**
     * Static, and sent through the application context, so it needs no bridge instance. It uses
     * the same action as a successful payment; failure is told apart only by the empty
     * transactionid, productid and orderid extras.
     */
    public static void sendPaymentFailedBroadcast() {
        Logger.error("PnSDK JsApi","充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("transactionid", "");
        intent.putExtra("productid", "");
        intent.putExtra("orderid", "");
        PnApplication.appContext.sendBroadcast(intent);
    }

    /**
     * Sends {"promiseId", "result", "error"} to the page. org.json drops a key whose value is
     * null, so promiseId "p1", data null and error "12" give
     * PnSDK.resolvePromise({"promiseId":"p1","error":"12"}); a null promiseId omits that key too.
     * If a put failed, result would stay "" and the page would receive resolvePromise().
     */
    private void resolvePromise(String promiseId, JSONObject data, String errorCode) {

        Logger.info("PnSDK JsApi","callJs promiseId: " + promiseId);

        JSONObject obj = new JSONObject();
        String result = "";

        try {
            obj.put("promiseId", promiseId);
            obj.put("result", data);
            obj.put("error", errorCode);

            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsMethodName = "javascript:PnSDK.resolvePromise(" + result + ")";
        Logger.debug("PnSDK JsApi","callJs >> jsMethodName: " + jsMethodName);

        JsBridge.post(new JsCall(webView, jsMethodName));
    }

    /**
     * Variant for string results. A string that ActivityUtils.isJson accepts and that parses as a
     * JSON object is sent as a nested object; otherwise it is sent as a plain string. Example:
     * "abc" gives {"promiseId":"p","result":"abc","error":""}.
     */
    private void resolvePromiseWithString(String promiseId, final String result, String errorCode) {

        if (ActivityUtils.isJson(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                resolvePromise(promiseId,jsonObject,errorCode);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject obj = new JSONObject();
        String resultJson = "";
        try {
            obj.put("promiseId", promiseId);
            // Both null and the literal text "null" are treated as no result. This matters because
            // callers such as "get" build values with String.valueOf, which turns a missing value
            // into "null".
            if (TextUtils.isEmpty(result) || TextUtils.equals(result, "null")) {
                Logger.debug("PnSDK JsApi","callJsForStr result is empty!");
            } else {
                Logger.debug("PnSDK JsApi","callJsForStr result not is null!");
                obj.put("result", result);
            }

            obj.put("error", errorCode);

            resultJson = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsMethodName = "javascript:PnSDK.resolvePromise(" + resultJson + ")";
        Logger.debug("PnSDK JsApi","callJsForStr >> jsMethodName: " + jsMethodName);

        JsBridge.post(new JsCall(webView, jsMethodName));

    }

    /**
     * Removes this page's fragment from the stack and finishes the activity once no fragment is
     * left. The work is handed to JsBridge.post because JavascriptInterface calls arrive off the
     * main thread.
     */
    private void closePage() {
        Logger.verbose("PnSDK JsApi","**--close start--**");
        JsBridge.post(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("PnSDK JsApi","close start...");
                if (fragmentManager != null) {
                    Logger.debug("PnSDK JsApi","关闭 Fragment: " + baseFragment + "before, fragments num:"
                            + fragmentManager.getFragmentNum());
                    fragmentManager.removeFragment(baseFragment);
                    Logger.debug("PnSDK JsApi","after, fragments num:" + fragmentManager.getFragmentNum());
                    if (fragmentManager.getFragmentNum() == 0) {
                        Logger.verbose("PnSDK JsApi","close 关闭页面");
                        fragmentManager.finishActivity();
                    }
                }
                Logger.debug("PnSDK JsApi","close end.");
            }
        });
    }

    /**
     * Removes the wait overlay by its class name rather than by instance, so it works from any
     * bridge sharing the fragment manager. It is called both for "wait" with 0 seconds and when
     * Google's purchase UI opens.
     */
    private void closeWaitPage() {
        Logger.verbose("PnSDK JsApi","**--closeWait--**");
        JsBridge.post(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("PnSDK JsApi","closeWait begin");
                if (fragmentManager != null) {
                    Logger.debug("PnSDK JsApi","before, fragments num:" + fragmentManager.getFragmentNum());
                    fragmentManager.removeFragmentByName(WaitFragment.class.getName());

                    Logger.debug("PnSDK JsApi","after, fragments num:" + fragmentManager.getFragmentNum());
                    if (fragmentManager.getFragmentNum() == 0) {
                        Logger.verbose("PnSDK JsApi","closeWait 关闭页面");
                        fragmentManager.finishActivity();
                    }
                }
            }
        });
    }

    /**
     * Acknowledges the purchase first and consumes it only inside the acknowledge callback, so
     * consumption never starts before acknowledgement completes. Without a BillingManager nothing
     * happens beyond a log line.
     */
    private void consumePurchase(final String purchaseToken, final String transactionid, final String price, final String currency) {

        if (billingManager != null) {
            Logger.verbose("PnSDK JsApi","finishTransaction consumeAsync");
            billingManager.acknowledgePurchase(purchaseToken, new BillingManager.AcknowledgeCallback() {
                @Override
                public void onComplete() {
                    Logger.debug("PnSDK JsApi","finishTransaction>> 购买项已经确认，执行消费！");
                    billingManager.consumeAsync(purchaseToken, transactionid, price, currency);

                }
            });
        } else {
            Logger.error("PnSDK JsApi","finishTransaction fialed,mBillingManager is null!");
        }
    }

    /**
     * Turns a billing response code into the text shown in a toast. Code 1 deliberately yields an
     * empty message, and unknown codes fall back to the localized MSG_PAY_EXCEPTION string with
     * the code filled in, e.g. 12 becomes that template with "12".
     */
    private String billingCodeToMessage(int code) {

        String msg = "";
        switch (code) {
            case -2:
                msg = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                msg = "SERVICE_DISCONNECTED";
                break;
            case 1:
                msg = "";
                break;
            case 2:
                msg = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                msg = "BILLING_UNAVAILABLE";
                break;
            case 4:
                msg = "ITEM_UNAVAILABLE";
                break;
            case 5:
                msg = "DEVELOPER_ERROR";
                break;
            case 6:
                msg = "ERROR";
                break;
            case 7:
                msg = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                msg = "ITEM_NOT_OWNED";
                break;
            case -3:
                msg = "SERVICE_TIMEOUT";
                break;
            default:
                msg = ActivityUtils.getLocalizedString("MSG_PAY_EXCEPTION",new String[]{String.valueOf(code)});
        }

        return msg;
    }

    /**
     * All callbacks resolve the shared promiseId field, so they answer whichever billing request
     * last set it, including pending-transaction queries that produce purchase updates.
     */
    private BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onServiceConnectionChanged(boolean ready) {
                Logger.verbose("PnSDK JsApi","Billing: pay-onBillingClientSetupFinished(): " + ready);
                // A lost connection rejects the current request with a text error; if no billing
                // request has set the field yet, the answer carries no promiseId key.
                if (!ready) {
                    resolvePromise(promiseId, null, "Billing Service Disconnected!");
                }
            }

            @Override
            public void onPurchaseResult(Purchase purchase, boolean purchasing) {

                Logger.verbose("PnSDK JsApi","Billing: pay-onPurchaseUpdate() 更新购买项");

                // A null purchase resolves with neither result nor error, the same shape the page
                // receives for "not found".
                if (purchase == null){
                    Logger.debug("PnSDK JsApi","Billing: pay-onPurchaseUpdate() purchase is null!");
                    resolvePromise(promiseId, null, null);
                    return;
                }

                String productid = purchase.getSku();
                String transactionid = purchase.getOrderId();
                String purchaseToken = purchase.getPurchaseToken();

                // The receipt is a JSON string holding the store's original purchase JSON and its
                // signature. It is nested as a string value, not an object, inside the productid,
                // transactionid, receipt and purchasetoken answer.
                String data = "";
                JSONObject json = new JSONObject();
                try {
                    String INAPP_PURCHASE_DATA = purchase.getOriginalJson();
                    String INAPP_DATA_SIGNATURE = purchase.getSignature();
                    json.put("INAPP_PURCHASE_DATA", INAPP_PURCHASE_DATA);
                    json.put("INAPP_DATA_SIGNATURE", INAPP_DATA_SIGNATURE);
                    data = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ParamMap map = new ParamMap();
                map.add("productid", productid);
                map.add("transactionid", transactionid);
                map.add("receipt", data);
                map.add("purchasetoken", purchaseToken);

                JSONObject param = new JSONObject(map);

                Logger.verbose("PnSDK JsApi","Billing: IBillingUpdatesListener >> onPurchasesUpdate : " + param.toString());

                resolvePromise(promiseId, param, null);
            }

            @Override
            public void onConsumeResult(String purchaseToken, int responseCode) {
                // Consumption results are only logged; the page already received its answer when
                // finishTransaction was called.
                if (responseCode == 0) {
                    Logger.infoMsg("PnSDK JsApiBilling: onConsumeFinished完成消费");
                } else {
                    Logger.infoMsg("PnSDK JsApiBilling: onConsumeFinished消费失败");
                }
            }

            @Override
            public void onPurchaseCanceled(int responseCode) {

                Logger.verbose("PnSDK JsApi","Billing: onBillingStates()" + responseCode);

                // Code 0 is ignored here. Any other code shows a toast and resolves with an empty
                // error string, so the page sees an "error" key, unlike the null-purchase case.
                if (responseCode != 0) {
                    Logger.error("PnSDK JsApi","Billing: 支付过程发生异常：" + responseCode);
                    MessageUtils.showToast(billingCodeToMessage(responseCode));
                    resolvePromise(promiseId, null, "");
                }
            }

            @Override
            public void onPurchaseFlowLaunched() {
                // Google's own purchase screen now covers the page, so the wait overlay shown
                // before the flow is no longer needed.
                closeWaitPage();
            }
        };
    }

    /**
     * Sets the promise field and asks for unacknowledged purchases; each one found comes back
     * through onPurchaseResult. Without an activity it throws. Without billing it returns without
     * resolving, so the page's promise stays open.
     */
    private void queryPendingTransaction(String promiseId) {
        Logger.debug("PnSDK JsApi","getPendingTransaction");

        if (activity == null) {
            Logger.errorMsg("getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }

        if (billingManager == null){
            Logger.error("PnSDK JsApi","getPendingTransaction mBillingManager is null , return!");
            return;
        }

        this.promiseId = promiseId;
        billingManager.queryUnacknowledgedPurchases();
    }

    /**
     * Same inapp-then-subs lookup as queryProductForPay, but it answers with
     * {"productid","currency"} and error "" instead of buying. It stores promiseId in the field,
     * though the replies here use the parameter.
     */
    private void queryProduct(String type,String promiseId, String productId) {

        if (billingManager == null){
            Logger.error("PnSDK JsApi","getProduct mBillingManager is null , return!");
            return;
        }

        this.promiseId = promiseId;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        Logger.debug("PnSDK JsApi","getProduct(), type: " + type);
        billingManager.querySkuDetailsAsync(TextUtils.isEmpty(type) ? "inapp" : type, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                Logger.debug("PnSDK JsApi","billingResult.getResponseCode(): " + result.getResponseCode());

                if (result.getResponseCode() == -1) {
                    Logger.error("PnSDK JsApi","billingClient isReady == false! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                } else if (result.getResponseCode() == 5) {

                    Logger.error("PnSDK JsApi","Please fix the input params. SKU type can't be empty. ");
                    // Unlike the purchase lookup, the DEVELOPER_ERROR case answers "10" here,
                    // while the other failures answer "12".
                    resolvePromise(promiseId, null, "10");

                } else if (skuDetailsList == null) {
                    Logger.error("PnSDK JsApi","querySkuDetails failed, no product list! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                } else {

                    boolean found = false;
                    for (SkuDetails skuDetails : skuDetailsList) {

                        // The list is requested for one SKU, but the code still filters on an
                        // exact match before answering.
                        if (!skuDetails.getSku().equals(productId)){
                            continue;
                        }

                        Logger.info("PnSDK JsApi","存在此商品：" + skuDetails.getSku());
                        String itemId = skuDetails.getSku();
                        String currencyCode = skuDetails.getPriceCurrencyCode();
                        found = true;

                        ParamMap map = new ParamMap();
                        map.add("productid",itemId);
                        map.add("currency",currencyCode);
                        JSONObject responseJson = new JSONObject(map);
                        Logger.debug("PnSDK JsApi","getProduct>>: " + responseJson.toString());

                        resolvePromise(promiseId, responseJson, "");

                        break;
                    }

                    if (!found) {

                        if (TextUtils.isEmpty(type)) {
                            Logger.debug("PnSDK JsApi", "未查询到消费型商品，开始查询订阅");
                            // Recursion with "subs" happens at most once, because the retry's type
                            // is non-empty.
                            queryProduct("subs", promiseId, productId);
                        } else {
                            Logger.error("PnSDK JsApi", "消耗型商品和订阅都不存在");
                            resolvePromise(promiseId, null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the current page with the bundled main page and hides the close button; needs
     * baseFragment.
     */
    private void showHomePage() {
        JsBridge.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///android_asset/pnsdk/ui/pages/main.html");
                baseFragment.setCloseHidden(true);
            }
        });
    }

    /**
     * The target selects how the URL opens: "301" loads it in this WebView, "302" opens it in a
     * new WebFragment or, with no fragment manager, a new activity, and "303" hands it to another
     * app through ACTION_VIEW. Other targets and an empty URL do nothing.
     */
    private void openUrl(final String url, String target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.debug("PnSDK JsApi", "open URL: " + url + " target: " + target);

        Runnable runnable = null;

        if (TextUtils.equals("301", target)) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // When PnApplication.checkAntiAddiction matches the URL, the fragment is
                    // flagged before navigation, so the flag is set by the time the new page
                    // loads.
                    if (PnApplication.checkAntiAddiction(url)){
                        Logger.debug("PnSDK JsApi","AntiAddiction, mBaseFragment.openedAddiction set true! 301");
                        baseFragment.openedAddiction = true;
                    }
                    ActivityUtils.attachUrl(baseFragment, url);
                    webView.loadUrl(url);
                }
            };

        } else if (TextUtils.equals("302", target)) {
            runnable = new OpenUrlThread(url);
        } else if (TextUtils.equals("303", target)) {

            // Only this branch needs an activity; it starts the intent at once on the calling
            // thread instead of posting.
            if (activity == null) {
                return;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error("PnSDK JsApi","no app opens: " + url);
            }
        }

        if (runnable != null) {
            JsBridge.post(runnable);
        }
    }

    /**
     * Collects app, device and SDK metadata into one JSON object for the "params" command. Entries
     * saved through "save" without persistence sit in PnApplication.configMap and are added after
     * the fixed keys, so page-set values reach every later params call.
     */
    private JSONObject buildParams() {

        ParamMap map = new ParamMap();
        map.add("appid", ActivityUtils.getAppId());
        map.add("appkey", ActivityUtils.getAppKey());
        map.add("l", ActivityUtils.getLanguageId());
        map.add("channel", ActivityUtils.getChannel());
        map.add("guid", ActivityUtils.getGuid());
        map.add("machine", Build.MANUFACTURER + "-" + Build.MODEL);
        map.add("bundleid", ActivityUtils.getBundleId());
        map.add("displayname", ActivityUtils.getDisplayName());
        map.add("vname", ActivityUtils.getVersionName());
        map.add("vcode", "" + ActivityUtils.getVersionCode());
        map.add("os", ActivityUtils.getOs());
        map.add("dev", ActivityUtils.getDev());
        map.add("deviceid", ActivityUtils.getDeviceId());
        map.add("oaid", ActivityUtils.getOaid());
        map.add("fbl", ActivityUtils.getFbl());
        map.add("syslang", ActivityUtils.getSystemLanguage());
        map.add("privatekey", "YOUR_PRIVATE_KEY");
        map.add("fcmToken", ActivityUtils.getFcmToken());
        map.add("hashkey", ActivityUtils.getHashKey());
        map.add("sdkver", ActivityUtil.SDK_VERSION);
        map.add("facebook_appid", PnApplication.appContext.getString(ResourceLookup.getIdentifier("facebook_appid","string")));
        map.add("supportATAuth", ActivityUtils.isSupportATAuth() ? "yes" : "no");
        map.add("oneToken", ActivityUtils.getOneToken());

        map.add("privateafver",DataHelper.getAppsflyerVersion());

        map.add("privatefirver", DataHelper.getFirebaseCommonVersion());

        // -- facebook start --
        map.add("privatefbver", com.facebook.FacebookSdk.getSdkVersion());
        // -- facebook end   --

        // -- tap start --
        map.add("privatetapver", TapTapHelper.getTapVersion());
        // -- tap end   --

        Map<String, String> configMap = PnApplication.configMap;
        if (configMap != null && configMap.size() > 0) {
            for (Map.Entry<String, String> entry : PnApplication.configMap.entrySet()) {
                map.add(entry.getKey(), entry.getValue());
            }
        }

        JSONObject json = new JSONObject(map);
        try {
            // Put on the JSONObject after conversion, so the value keeps the type getFcmEnabled
            // returns rather than going through ParamMap.
            json.put("fcmenabled", ActivityUtils.getFcmEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("PnSDK JsApi", "PARAMS: " + json.toString());
        return json;
    }

    /**
     * Reads provider, orderid, info, price and mode from the optional data JSON and routes on the
     * provider: "weixin" and "alipay" close the activity and hand info to the native SDK, anything
     * else uses Google billing. Only the Google path resolves the page's promise; the other two
     * report through toasts. price stays -1 when absent.
     */
    private void pay(Activity activity, String promiseId, String productid, String data) {

        Logger.verbose("PnSDK JsApi","pay: " + productid);

        int price = -1;
        String order_id = "";
        String provider = "";
        String info = "";
        if (!TextUtils.isEmpty(data)){

            // The fields are read in order inside one try, so a JSONException on one key (for
            // example a price that is not a number) leaves the later keys, including mode, unread.
            try {
                JSONObject dataJson = new JSONObject(data);
                if (dataJson.has("provider")) {
                    provider = dataJson.getString("provider");
                }
                if (dataJson.has("orderid")) {
                    order_id = dataJson.getString("orderid");
                }
                if (dataJson.has("info")) {
                    info = dataJson.getString("info");
                }
                if (dataJson.has("price")){
                    price = dataJson.getInt("price");
                }
                if (dataJson.has("mode")){
                    String mode = dataJson.getString("mode");
                    // Sandbox mode is applied only for Alipay; the same "mode" value is ignored
                    // for other providers.
                    if (TextUtils.equals(provider,"alipay")){
                        if (TextUtils.equals(mode,"sandbox")){
                            Logger.debug("PnSDK JsApi","阿里支付打开沙盒模式");
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (TextUtils.equals(provider,"weixin")) {

            // The activity is finished before info is checked, so an empty info still closes the
            // page and then returns with only a log.
            activity.finish();

            Logger.verbose("PnSDK JsApi","执行微信支付");
            if (TextUtils.isEmpty(info)){
                Logger.error("PnSDK JsApi","weixin failed! orderInfo is empty!");
                return;
            }
            WeChatPayer.pay(info, new PayRequest(productid, order_id, price, new WeChatInstallCallback() {
                @Override
                public void onResult(boolean installed) {

                    Logger.debug("PnSDK JsApi","微信是否安装： " + installed);

                    if (!installed) {
                        Logger.error("PnSDK JsApi","微信未安装");
                        MessageUtils.showToast("微信未安装");
                    }
                }
            }));
        }else if (TextUtils.equals(provider,"alipay")){

            activity.finish();

            Logger.verbose("PnSDK JsApi","执行alipay支付");

            if (TextUtils.isEmpty(info)){
                Logger.error("PnSDK JsApi","alipay failed! orderInfo is empty!");
                return;
            }

            PayRequest request = new PayRequest(productid, order_id, new PayCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("PnSDK JsApi","支付宝支付成功。onPaymentSuccess");

                    MessageUtils.showToast("支付宝支付成功");
                }

                @Override
                public void onFail() {
                    Logger.error("PnSDK JsApi","支付宝支付失败。");

                    MessageUtils.showToast("支付宝支付未成功");
                }
            });

            // Uses the field activity, which at the only call site is the same object passed as
            // the parameter.
            AlipayLauncher.pay(this.activity,info,request);

        }else {
            // Without a billing manager the promise is never resolved.
            if (billingManager == null){
                Logger.error("PnSDK JsApi","pay mBillingManager is null , return!");
                return;
            }
            Logger.verbose("PnSDK JsApi","执行Google支付");
            // 先查询消费型商品，如果不存在执行查询订阅型商品，最后都为空，抛出error

            this.promiseId = promiseId;

            // 先查询消耗型，如果不存在则查询订阅型
            queryProductForPay("", productid, promiseId);
        }
    }


    /**
     * Single entry point the page calls with a JSON string; it runs on a WebView background
     * thread, which is why view work below goes through JsBridge.post. Malformed JSON or a missing
     * "method" returns silently, promiseId defaults to "" when absent, and unknown method names
     * fall through the switch doing nothing.
     */
    @JavascriptInterface
    public void Method(String json) {

        Logger.verbose("PnSDK JsApi","this toSting:" + JsApiBridge.this.toString());

        Logger.debug("PnSDK JsApi", "Method: " + json);

        JSONObject jsonObject = null;
        String promiseId = "";
        String methodName = "";
        try {
            jsonObject = new JSONObject(json);
            methodName = jsonObject.getString("method");
            if (jsonObject.has("promiseId")) {
                promiseId = jsonObject.getString("promiseId");//有可能是空
            }

            Logger.debug("PnSDK JsApi","promiseId: " + promiseId + "    methodName: " + methodName);
        } catch (JSONException e) {
            Logger.errorMsg(e.toString());
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }
        if (methodName.isEmpty()) {
            return;
        }

        // Shared scratch value reused by the notify, pay, tranlates and deleteNotifications
        // branches; it is "" unless one of them fills it.
        String data = "";

        Logger.debug("PnSDK JsApi","object.isNull(defaultvalue): " + jsonObject.isNull("defaultvalue"));

        Logger.debug("PnSDK JsApi", "API: " + methodName);
        switch (methodName) {
            case "login":
                Logger.verbose("PnSDK JsApi","API_LOGIN");

                String provider = "";
                String extra = "";
                // provider and extra are read in separate try blocks so a missing extra still lets
                // the login run with extra "".
                try {
                    provider = jsonObject.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    extra = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ActivityUtils.beforeLogin(activity);

                final String loginProvider = provider;
                final String loginExtra = extra;
                final String loginPromiseId = promiseId;
                ActivityUtil.getLoginHandler().login(activity, provider, new LoginCallback() {
                    @Override
                    public void onResult(boolean success, final String openid, String errMsg) {

                        if (success){
                            Logger.verbose("PnSDK JsApi","登录成功！");

                            PrefsUtils.put("loginType", loginProvider);

                            JSONObject loginData = new JSONObject();
                            try {
                                loginData.put("openid", openid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // For these three providers the first success is only an
                            // authorization; authLogin runs a second step and this promise is not
                            // resolved here. Every other provider resolves at once with
                            // {"openid":...}.
                            if (TextUtils.equals(loginProvider,"wechat") || TextUtils.equals(loginProvider,"atauth") || TextUtils.equals(loginProvider,"taptap")){
                                Logger.debug("PnSDK JsApi","登录方式："+loginProvider+"授权成功");
                                ActivityUtils.beforeAuthLogin();
                                ActivityUtil.getLoginHandler().authLogin(activity,loginProvider,openid,loginExtra);
                            }else {
                                resolvePromise(loginPromiseId,loginData,"");
                            }
                            Logger.verbose("PnSDK JsApi","登录成功！end");
                            
                        }else {
                            Logger.verbose("PnSDK JsApi","登录失败！");
                            if (TextUtils.equals(loginProvider,"wechat") || TextUtils.equals(loginProvider,"atauth") || TextUtils.equals(loginProvider,"taptap")){
                                Logger.debug("PnSDK JsApi","登录方式："+loginProvider+"授权失败");
                            }
                            // Failure resolves with no result and no error key; the error text, if
                            // any, is shown only as a toast.
                            resolvePromiseWithString(loginPromiseId, null, null);
                            Logger.verbose("PnSDK JsApi","登录失败！end");
                        }

                        if (!success && !TextUtils.isEmpty(errMsg)) {
                            MessageUtils.showToast(errMsg);
                        }
                    }
                });

                break;

            case "logout":
                Logger.verbose("PnSDK JsApi","API_LOGOUT");

                SdkManager.logout(activity);

                break;
            case "init":
                Logger.verbose("PnSDK JsApi","API_INIT");

                // optString yields "" for missing keys, so init always runs even with incomplete
                // arguments.
                SdkManager.init(activity, jsonObject.optString("appid"), jsonObject.optString("appkey"), jsonObject.optString("channel"), jsonObject.optString("langid"));
                break;

            case "close":
                Logger.verbose("PnSDK JsApi","API_CLOSE");
                closePage();
                break;

            case "exit":
                Logger.verbose("PnSDK JsApi","API_EXIT");

                ActivityUtils.exitProcess(activity);

                break;

            case "homepage":
                Logger.verbose("PnSDK JsApi","API_HOMEPAGE");
                showHomePage();
                break;

            case "toast":
                Logger.verbose("PnSDK JsApi","API_TOAST");
                String msg = "";
                try {
                    msg = jsonObject.getString("msg");
                    Logger.debug("PnSDK JsApi","API_TOAST, msg: " + msg);
                    // An empty message or the literal "{}" is skipped; a missing "msg" throws and
                    // is caught, so nothing is shown.
                    if (TextUtils.isEmpty(msg) || TextUtils.equals(msg,"{}")) {
                        break;
                    }
                    Logger.debug("PnSDK JsApi", "API_TOAST,showMessageTranslate msg: "+ msg);
                    MessageUtils.showMessageTranslate(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "androidToast":
                Logger.verbose("PnSDK JsApi","API_ANDROID_TOAST");
                String msgAndroid = "";
                try {
                    msgAndroid = jsonObject.getString("msg");
                    Logger.debug("PnSDK JsApi","API_ANDROID_TOAST, msg: " + msgAndroid);
                    if (TextUtils.isEmpty(msgAndroid) || TextUtils.equals(msgAndroid,"{}")) {
                        break;
                    }
                    MessageUtils.showToast(msgAndroid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "storereview":
                Logger.verbose("PnSDK JsApi","API_STORE_REVIEW");
                StoreReviewHelper.requestReview(activity);
                break;

            case "params":
                Logger.verbose("PnSDK JsApi","API_PARAMS");
                resolvePromise(promiseId, buildParams(), "");
                break;

            case "save":
                Logger.verbose("PnSDK JsApi","API_SP_SAVE");
                // "value" may be JSON null: without persistence that removes the key from
                // configMap, with persistence obj is passed to PrefsUtils as null. "persistence"
                // is required here; when absent, get throws JSONException and nothing is stored.
                try {
                    String key = jsonObject.getString("key");

                    Object obj = null;
                    if (jsonObject.isNull("value")){
                        Logger.debug("PnSDK JsApi","object.isNull(value) == true! ");
                    }else {
                        obj = jsonObject.get("value");
                    }

                    boolean persistence = (boolean) jsonObject.get("persistence");

                    Logger.debug("PnSDK JsApi","API_SP_SAVE key: " + key + " value：" + obj);
                    if (!persistence){

                        if (obj != null){
                            Logger.debug("PnSDK JsApi","!persistence , obj toString: " + obj.toString());
                            // Non-persistent values are stored as strings, so a saved number 5
                            // comes back from "get" as "5".
                            PnApplication.configMap.put(key,obj.toString());
                        }else {
                            PnApplication.configMap.remove(key);
                            Logger.error("PnSDK JsApi","!persistence , obj is null , remove" + key);
                        }

                    }else {
                        Logger.debug("PnSDK JsApi","persistence");
                        PrefsUtils.put(key, obj);
                    }

                    Logger.debug("PnSDK JsApi","object.isNull(value): " + jsonObject.isNull("value"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // "persistence" is optional here and defaults to false, and defaultvalue is used only
            // on the persistent path. Example: a non-persistent key never saved gives a null
            // lookup and the page receives no result key; a persistent lookup yielding null
            // becomes "null" through String.valueOf, which resolvePromiseWithString also drops.
            case "get":
                Logger.verbose("PnSDK JsApi","API_SP_GET");
                try {
                    String key = jsonObject.getString("key");

                    Object defaultValueObj = null;
                    if (jsonObject.isNull("defaultvalue")){
                        Logger.debug("PnSDK JsApi","defaultvalueObj is null , defaultValue set empty!  ");
                    }else {
                        defaultValueObj = jsonObject.get("defaultvalue");
                        Logger.debug("PnSDK JsApi","defaultvalueObj: " + defaultValueObj);
                    }

                    String value = "";
                    boolean persistence = false;
                    if (jsonObject.has("persistence")) {
                        persistence = (boolean) jsonObject.get("persistence");
                    }

                    if (!persistence){
                        value = PnApplication.configMap.get(key);
                    }else {
                        value = String.valueOf(PrefsUtils.get(key, defaultValueObj));
                    }

                    Logger.debug("PnSDK JsApi","API_SP_GET key: " + key + " defaultValue：" + defaultValueObj + " value：" + value);
                    resolvePromiseWithString(promiseId, value, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a missing "key" reaches this, answering with a text error instead of
                    // leaving the promise open.
                    resolvePromise(promiseId, null, "获取参数异常");
                }
                break;

            case "open":
                Logger.verbose("PnSDK JsApi","API_OPEN");

                try {
                    // Both url and target must be present; a missing one skips openUrl entirely.
                    String url = jsonObject.getString("url");
                    String target = jsonObject.getString("target");
                    openUrl(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "notify":
                Logger.verbose("PnSDK JsApi","API_NOTIFY");

                // Each known notice is checked independently. The else on the payment check only
                // logs, and it also runs after the passport and request-payment broadcasts.
                try {
                    String notice = "";
                    if (jsonObject.has("notice")) {
                        notice = jsonObject.getString("notice");
                    }

                    if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        Logger.debug("PnSDK JsApi","sendBroadcast: PnSDKPassportNotification");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        PnApplication.appContext.sendBroadcast(intent);
                    }

                    if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        Logger.debug("PnSDK JsApi","sendBroadcast: PnSDKRequestPaymentNotification");
                        String requestProductId = "";
                        if (jsonObject.has("data")) {
                            requestProductId = jsonObject.getString("data");
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", requestProductId);
                        PnApplication.appContext.sendBroadcast(intent);
                    }

                    if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        Logger.debug("PnSDK JsApi","sendBroadcast: PnSDKPaymentNotification");
                        if (jsonObject.has("data")) {
                            data = jsonObject.getString("data");
                        }

                        // An empty payload sends the failure broadcast with empty extras; the
                        // break leaves the switch from inside the try.
                        if (TextUtils.isEmpty(data)) {
                            Logger.error("PnSDK JsApi","充值失败，发送广播！");
                            sendPaymentFailedBroadcast();
                            break;
                        }

                        Intent intent = new Intent("PnSDKPaymentNotification");
                        Logger.debug("PnSDK JsApi","充值成功，发送广播！");

                        // Each of productid, nonce, orderid and transactionid is copied only if
                        // present, so the receiver must tolerate missing extras. Invalid JSON is
                        // caught below and no broadcast is sent.
                        JSONObject dataJson = new JSONObject(data);
                        if (dataJson.has("productid")) {
                            String productid = dataJson.getString("productid");
                            intent.putExtra("productid", productid);
                        }

                        if (dataJson.has("nonce")) {
                            String nonce = dataJson.getString("nonce");
                            intent.putExtra("nonce", nonce);
                        }

                        if (dataJson.has("orderid")) {
                            String order_id = dataJson.getString("orderid");
                            intent.putExtra("orderid", order_id);
                        }

                        if (dataJson.has("transactionid")) {
                            String transaction_id = dataJson.getString("transactionid");
                            intent.putExtra("transactionid", transaction_id);
                        }
                        PnApplication.appContext.sendBroadcast(intent);
                    } else {
                        Logger.debugMsg("PnSDK JsApinotify: " + notice + " data: " + data);
                    }

                } catch (JSONException e) {
                    Logger.errorMsg("PnSDK JsApiAPI_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }

                break;
            case "fcm":
                Logger.debug("PnSDK JsApi","API_FCM");

                FcmManager.start();

                break;

            case "event":
                Logger.debug("PnSDK JsApi","API_EVENT");

                try {
                    String event = jsonObject.getString("event");

                    DataHelper.trackEvent(activity,event,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;


            case "wait":

                Logger.debug("PnSDK JsApi","API_WAIT");

                try {
                    String message = jsonObject.getString("msg");
                    int seconds = jsonObject.getInt("seconds");
                    Logger.debugMsg("PnSDK JsApiAPI_WAIT--msg:" + message + " seconds:" + seconds);

                    // 0 seconds closes an existing wait overlay; any other value opens one showing
                    // msg and seconds. Missing or non-numeric fields are caught by the broad catch
                    // and nothing changes.
                    if (seconds == 0) {
                        Logger.debugMsg("PnSDK JsApiAPI_WAIT--关闭wait:" + message + " seconds:" + seconds);
                        closeWaitPage();

                    } else {
                        Logger.debugMsg("PnSDK JsApiAPI_WAIT--打开wait:" + message + " seconds:" + seconds);
                        JsBridge.post(new WaitThread(message, seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "getPendingTransaction":
                Logger.debug("PnSDK JsApi","API_GET_PENDING_TRANSACTION");
                queryPendingTransaction(promiseId);
                break;

            case "getProduct":
                Logger.debug("PnSDK JsApi","API_GET_PRODUCT");
                try {
                    // Starts with type "" so the lookup tries inapp first and then subs.
                    String productId = jsonObject.getString("productid");
                    queryProduct("",promiseId, productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "pay":
                Logger.debug("PnSDK JsApi","API_PAY");
                try {

                    String productid = "";
                    if (jsonObject.has("productid")){
                        productid = jsonObject.getString("productid");
                    }

                    if (jsonObject.has("data")){
                        data = jsonObject.getString("data");
                    }

                    Logger.debug("PnSDK JsApi","API_PAY-productid: " + productid);
                    Logger.debug("PnSDK JsApi","API_PAY-data: " + data);

                    pay(activity,promiseId, productid, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Fields default to "" and a missing one is only logged, so consumption is still
            // attempted with empty values.
            case "finishTransaction":
                Logger.debug("PnSDK JsApi","API_FINISH_TRANSACTION");
                String productid = "";
                String purchaseToken = "";
                String transactionid = "";
                String price = "";
                String currency = "";
                try {

                    if (jsonObject.has("productid")){
                        productid = jsonObject.getString("productid");
                    }

                    if (jsonObject.has("purchasetoken")) {
                        purchaseToken = jsonObject.getString("purchasetoken");
                    } else {
                        Logger.error("PnSDK JsApi","API_FINISH_TRANSACTION  缺少purchasetoken！");
                    }

                    if (jsonObject.has("transactionid")) {
                        transactionid = jsonObject.getString("transactionid");
                    } else {
                        Logger.error("PnSDK JsApi","API_FINISH_TRANSACTION  缺少transactionid！");
                    }

                    if (jsonObject.has("price")) {
                        price = jsonObject.getString("price");
                    } else {
                        Logger.error("PnSDK JsApi","API_FINISH_TRANSACTION  缺少price！");
                    }

                    if (jsonObject.has("currency")) {
                        currency = jsonObject.getString("currency");
                    } else {
                        Logger.error("PnSDK JsApi","API_FINISH_TRANSACTION  缺少currency！");
                    }

                    consumePurchase(purchaseToken, transactionid, price, currency);

                    // Analytics run after the consume request is queued. A missing or non-numeric
                    // price makes parseFloat throw, so the payment is consumed but not reported;
                    // "0.99" reports 0.99f.
                    DataHelper.paymentSuccess(activity,productid,Float.parseFloat(price),"google",currency,transactionid);
                } catch (JSONException | NumberFormatException e) {
                    Logger.error("PnSDK JsApi","API_FINISH_TRANSACTION Has Exception!");
                    e.printStackTrace();
                }
                break;

            case "hideClose":
                Logger.debug("PnSDK JsApi","API_HIDE_CLOSE");

                try {
                    boolean hidden = jsonObject.getBoolean("hidden");
                    Logger.debug("PnSDK JsApi","API_HIDE_CLOSE: " + hidden);
                    if (baseFragment != null) {
                        // Guarded because the WebView-only constructor leaves baseFragment null.
                        baseFragment.setCloseHidden(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "tranlates":

                Logger.debug("PnSDK JsApi","API_TRANLATES");

                try {
                    // When "json" is absent, data is still "" and that empty string overwrites the
                    // stored translations.
                    if (jsonObject.has("json")){
                        data = jsonObject.getString("json");
                    }

                    Logger.debug("PnSDK JsApi","traslate: " + data);

                    PrefsUtils.put("translateContent",data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "clipboard":

                Logger.debug("PnSDK JsApi","API_CLIPBOARD");

                try {

                    String clipboardData = "";

                    if (jsonObject.has("data")){
                        Logger.debug("PnSDK JsApi","has data");
                        clipboardData = jsonObject.getString("data");
                    }

                    Logger.debug("PnSDK JsApi","clipboard data: " + clipboardData);

                    // An empty or absent "data" means read: the clipboard text is fetched
                    // asynchronously and returned. A non-empty value means write, and the promise
                    // resolves with no result.
                    if (TextUtils.isEmpty(clipboardData)){
                        Logger.debug("PnSDK JsApi","空值，取剪贴板");
                        final String promiseid = promiseId;
                        ClipboardUtils.getText(this.activity, new ClipboardUtils.Callback() {
                            @Override
                            public void onResult(String text) {
                                Logger.debug("PnSDK JsApi","clipboardData: " + text);

                                // Clipboard text exactly "pnsdk.log" turns on debug logging for
                                // the rest of the process.
                                if (!TextUtils.isEmpty(text) && TextUtils.equals(text,"pnsdk.log")){
                                    Logger.debugEnabled = true;
                                }

                                resolvePromiseWithString(promiseid,text,"");
                            }
                        });
                    }else {
                        Logger.debug("PnSDK JsApi","有值，写剪贴板");
                        ClipboardUtils.setText(this.activity, clipboardData);
                        resolvePromiseWithString(promiseId,null,"");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "log":

                Logger.debug("PnSDK JsApi","API_LOG");

                String msgLog = "";
                String logsLog = "";
                try {
                    if (jsonObject.has("msg")){
                        msgLog = jsonObject.getString("msg");
                        Logger.debug("PnSDK JsApi","js output log , msg: " + msgLog);
                    }

                    if (jsonObject.has("logs")){
                        logsLog = jsonObject.getString("logs");
                        Logger.debug("PnSDK JsApi","js output log , logs: " + logsLog);
                    }
                } catch (JSONException e) {
                    Logger.error("PnSDK JsApi","API_LOG has exception!");
                    e.printStackTrace();
                }
                // Logged even if parsing failed part way, with whatever fields were read before
                // the exception.
                Logger.info("PnSDK JsApi","meg: " + msgLog + "  logs: " + logsLog);

                break;

            case "setNotification":
                Logger.debug("PnSDK JsApi","API_SET_NOTIFICAYION");

                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";
                try {

                    if (jsonObject.has("notification_id")){
                        notification_id = jsonObject.getString("notification_id");
                    }

                    if (jsonObject.has("datetime")){
                        datetime = jsonObject.getString("datetime");
                    }

                    if (jsonObject.has("title")){
                        title = jsonObject.getString("title");
                    }

                    if (jsonObject.has("body")){
                        body = jsonObject.getString("body");
                    }

                    // extra is read but discarded; the scheduler always receives null as its last
                    // argument.
                    if (jsonObject.has("extra")){
                        jsonObject.getString("extra");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Logger.debug("PnSDK JsApi","notification_id: " + notification_id + " datetime: " + datetime + " title: " + title + " body: " + body);

                // Runs even when fields are missing, passing the "" defaults to the scheduler.
                WorkManagerHelper.enqueueWorkAtDate(notification_id,datetime,title,body,null);

                break;

            case "deleteNotifications":

                Logger.debug("PnSDK JsApi","API_DELETE_NOTIFICAYIONS");

                try {
                    if (jsonObject.has("notification_ids")){
                        data = jsonObject.getString("notification_ids");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An absent or empty list passes null, which the log line above treats as removing
                // every local notification.
                if (TextUtils.isEmpty(data)){

                    Logger.debug("PnSDK JsApi","移除所有本地推送");
                    SdkManager.deleteNotifications(null);

                }else {

                    List<String> idList = new ArrayList<>();

                    // notification_ids must be a JSON array of strings encoded as a string, e.g.
                    // "[\"a\",\"b\"]", which gives the list [a, b].
                    Gson jsonParser = new Gson();
                    for (String id : jsonParser.fromJson(data,String[].class)){
                        Logger.debug("PnSDK JsApi","get delete notification id:" + id);
                        idList.add(id);
                    }

                    Logger.debug("PnSDK JsApi","idList=" + idList.toString());

                    SdkManager.deleteNotifications(idList);

                }

                break;

        }
    }

    /**
     * Used only as a Runnable handed to JsBridge.post; start() is never called here, so run()
     * executes wherever post runs it. The true flag passed to showFragment differs from
     * OpenUrlThread's false.
     */
    private class WaitThread extends Thread {
        String message;
        int seconds;

        public WaitThread(String message, int seconds) {
            this.message = message;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            Logger.debug("PnSDK JsApi","--WaitThread--msg:" + message + " seconds: " + seconds);

            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putInt("seconds", seconds);
            bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/wait.html");

            // With no fragment manager the wait request is dropped silently.
            if (fragmentManager != null){
                fragmentManager.showFragment(WaitFragment.class,bundle,true);
            }

        }
    }

    /**
     * Like WaitThread, it is handed to JsBridge.post as a Runnable and never started as a thread.
     */
    private class OpenUrlThread extends Thread {
        String url;

        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {

            Logger.debug("PnSDK JsApi","--openUrlThread--url:" + url);

            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            if (fragmentManager != null) {

                Logger.debug("PnSDK JsApi","OpenUrlThread, singleFragmentManager.show()");

                fragmentManager.showFragment(WebFragment.class, bundle, false);

            }else {
                // Without a fragment stack the URL opens in a new PnMainActivity started from the
                // application context, which is why FLAG_ACTIVITY_NEW_TASK is set; the "type"
                // extra tells that activity to read "openUrl".
                Logger.debug("PnSDK JsApi","OpenUrlThread, singleFragmentManager is null , start new Activity");

                Intent intent = new Intent(PnApplication.appContext,PnMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type","openUrl");
                intent.putExtra("openUrl",url);
                PnApplication.appContext.startActivity(intent);
            }

        }
    }
}
