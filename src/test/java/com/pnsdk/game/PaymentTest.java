/*
 * Exercises the payment page's bridge the way the page calls it. Before each case a payment-type
 * PnMainActivity is opened on a DeliveryFragment, and its WebView shadow and PnSDKNative bridge
 * are kept. Cases send JSON to bridge.Method, idle the main looper, and read the
 * javascript:PnSDK.resolvePromise(...) URL the bridge loads back as the answer. PlayStoreStandIn,
 * PayTask and Recorder hold static state shared across cases, so they are cleared before or after
 * each one.
 */
package com.pnsdk.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import app.util.PrefsUtils;
import app.webview.DeliveryFragment;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApiBridge;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import standin.Recorder;

/** Payments as the payment page calls them through DeliveryFragment's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Both fields are set in openPaymentPage and belong to the DeliveryFragment page that call()
     * reads answers from.
     */
    private JsApiBridge bridge;
    private ShadowWebView web;

    @Before
    public void openPaymentPage() {
        // GameActivity is set up first, as a game would do; StartupTest shows that this is what
        // brings up SdkManager and the app id.
        Robolectric.buildActivity(GameActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class)
                .putExtra("type", "payment").putExtra("product", "gold_100");
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) assumes the DeliveryFragment is the only fragment present.
        web = shadowOf(((DeliveryFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView());
        bridge = (JsApiBridge) web.getJavascriptInterface("PnSDKNative");
        // Cleared after startup, so Recorder.calls() holds only what the case itself triggers.
        Recorder.clear();
    }

    @After
    public void emptyTheStore() {
        // The store and the Alipay outcome are static, so they are emptied here; otherwise
        // products, purchases or a queued status would leak into the next case.
        PlayStoreStandIn.reset();
        PayTask.setNextResultStatus(null);
    }

    /** Calls the bridge as the page does and returns the resolvePromise answer. */
    private JSONObject call(String json) throws Exception {
        bridge.Method(json);
        shadowOf(Looper.getMainLooper()).idle();
        String url = web.getLastLoadedUrl();
        // The prefix is 32 characters long; stripping it and the trailing ")" leaves the JSON,
        // e.g. javascript:PnSDK.resolvePromise({"promiseId":"p3"}) gives {"promiseId":"p3"}.
        assertEquals("javascript:PnSDK.resolvePromise(", url.substring(0, 32));
        return new JSONObject(url.substring(32, url.length() - 1));
    }

    private static SkuDetails product(String id, String type) throws Exception {
        // Names and values are left unquoted here and in the bridge calls; org.json's tokenizer
        // reads unquoted tokens as strings.
        return new SkuDetails("{productId:" + id + ",type:" + type + ",price_currency_code:USD}");
    }

    private static void awaitToast(String text) throws Exception {
        // Polls for up to 500 rounds of 10 ms (about 5 s), idling the main looper each round so
        // that a toast posted from another thread can show; the final assert reports the last text
        // seen.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getProductAnswersIdAndCurrencyOfCatalogueProducts() throws Exception {
        PlayStoreStandIn.addProduct(product("gold_100", "inapp"));
        PlayStoreStandIn.addProduct(product("vip", "subs"));
        JSONObject gold = call("{method:getProduct,promiseId:p1,productid:gold_100}").getJSONObject("result");
        // A known product answers a result with exactly two members, productid and currency;
        // subscription products are found as well.
        assertEquals(asList(2, "gold_100", "USD"), asList(gold.length(), gold.get("productid"), gold.get("currency")));
        assertEquals("vip", call("{method:getProduct,promiseId:p2,productid:vip}").getJSONObject("result").get("productid"));
        // An unknown id answers only the promiseId, with neither a result nor an error.
        assertEquals("{\"promiseId\":\"p3\"}", call("{method:getProduct,promiseId:p3,productid:none}").toString());
    }

    @Test
    public void googlePayAnswersThePurchaseOrTheCancel() throws Exception {
        PlayStoreStandIn.addProduct(product("gold_100", "inapp"));
        // Completes only the next purchase: the first pay succeeds, and the second, with the flag
        // used up, is answered as a cancel.
        PlayStoreStandIn.setNextPurchaseCompleted(true);
        JSONObject paid = call("{method:pay,promiseId:p1,productid:gold_100}").getJSONObject("result");
        Purchase purchase = PlayStoreStandIn.getOwnedPurchases().get(0);
        assertEquals(asList("gold_100", purchase.getOrderId(), purchase.getPurchaseToken()),
                asList(paid.get("productid"), paid.get("transactionid"), paid.get("purchasetoken")));
        // The receipt is a JSON string that pairs the purchase's original JSON with its signature.
        JSONObject receipt = new JSONObject(paid.getString("receipt"));
        assertEquals(purchase.getOriginalJson(), receipt.get("INAPP_PURCHASE_DATA"));
        assertEquals(purchase.getSignature(), receipt.get("INAPP_DATA_SIGNATURE"));

        assertEquals("{\"promiseId\":\"p2\",\"error\":\"\"}", call("{method:pay,promiseId:p2,productid:gold_100}").toString());
        // Records 1, the Play Billing user-cancel code, under billingResponseCode.
        assertEquals(1, PrefsUtils.get("billingResponseCode", null));
        assertEquals("{\"promiseId\":\"p3\"}", call("{method:pay,promiseId:p3,productid:none}").toString());
    }

    @Test
    public void finishTransactionConsumesAndReportsThePayment() throws Exception {
        // finishTransaction consumes the given token and reports the sale to three trackers with
        // no promise answer. The price "6.99" reaches AppsFlyer as text, Kochava as a float
        // widened to 6.989999771118164, and AppLog as 6 with the ¥ sign.
        PlayStoreStandIn.addOwnedPurchase(new Purchase("{orderId:'GPA.7',productId:gold_100,purchaseToken:tok7}", "sig"), "inapp");
        bridge.Method("{method:finishTransaction,productid:gold_100,purchasetoken:tok7,transactionid:'GPA.7',price:'6.99',currency:USD}");
        assertEquals(asList("tok7"), PlayStoreStandIn.getConsumedTokens());
        assertEquals(asList(
                "AppsFlyer.logEvent(af_purchase, {af_content_id=gold_100, af_content_type=google, af_currency=USD, af_revenue=6.99})",
                "AppLog.onEventPurchase(, gold_100, gold_100, 1, GPA.7, \u00a5, true, 6)",
                "Kochava.sendEvent(6, price=6.989999771118164, currency=USD, name=gold_100)"), Recorder.calls());
        PlayStoreStandIn.addOwnedPurchase(new Purchase("{orderId:'GPA.9',productId:gold_100,purchaseToken:tok9}", "sig"), "inapp");
        // Without a price the token is still consumed, but no tracker call is added, so the count
        // stays at 3.
        bridge.Method("{method:finishTransaction,productid:gold_100,purchasetoken:tok9,transactionid:'GPA.9',currency:USD}");
        assertEquals(asList("tok7", "tok9"), PlayStoreStandIn.getConsumedTokens());
        assertEquals(3, Recorder.calls().size());
    }

    @Test
    public void pendingTransactionAnswersAnUnacknowledgedPurchase() throws Exception {
        PlayStoreStandIn.addOwnedPurchase(new Purchase("{orderId:'GPA.8',productId:vip,purchaseToken:tok8}", "s"), "subs");
        // An owned subscription purchase is returned as the pending transaction; once the store is
        // reset, only the promiseId comes back.
        assertEquals("tok8", call("{method:getPendingTransaction,promiseId:p1}").getJSONObject("result").get("purchasetoken"));
        PlayStoreStandIn.reset();
        assertEquals("{\"promiseId\":\"p2\"}", call("{method:getPendingTransaction,promiseId:p2}").toString());
    }

    @Test
    public void alipayToastsItsOutcome() throws Exception {
        // Once status 9000 is queued the success text shows; the second pay, whose outcome is not
        // queued, shows the other text.
        PayTask.setNextResultStatus("9000");
        bridge.Method("{method:pay,productid:gold_100,data:{provider:alipay,orderid:o1,info:'app_id=1'}}");
        awaitToast("支付宝支付成功");
        // The order info string reaches payV2 unchanged.
        assertEquals(asList("Alipay.payV2(app_id=1)"), Recorder.calls());
        bridge.Method("{method:pay,productid:gold_100,data:{provider:alipay,orderid:o2,info:'app_id=2'}}");
        awaitToast("支付宝支付未成功");
    }

    @Test
    public void weChatPaySendsThePayReqOnlyWhenInstalled() throws Exception {
        String pay = "{method:pay,productid:gold_100,data:{provider:weixin,info:{appid:wx1,partnerid:p1,"
                + "prepayid:pp1,package:'Sign=WXPay',noncestr:n1,timestamp:'17',sign:s1}}}";
        // With no WeChat package installed, only the not-installed toast appears and nothing is
        // launched.
        bridge.Method(pay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        // The fake package's signature is read by reflection from the SDK's own WX_APP_SIGNATURE
        // field, so the SDK's signature check on com.tencent.mm accepts it.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // This metadata names the activity inside the WeChat package that the pay request is sent
        // to.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        bridge.Method(pay);
        // The launch is read without idling, so it happens within Method itself.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm/mm.PayEntry", sent.getComponent().flattenToString());
        StringBuilder req = new StringBuilder();
        // Each field travels as an "_wxapi_payreq_" extra; the info's package field arrives under
        // packagevalue.
        for (String key : "appid partnerid prepayid packagevalue noncestr timestamp sign".split(" ")) {
            req.append(sent.getStringExtra("_wxapi_payreq_" + key)).append(' ');
        }
        assertEquals("wx1 p1 pp1 Sign=WXPay n1 17 s1 ", req.toString());
    }

    @Test
    public void billingSetupOrQueryFailureAnswersTheFailure() throws Exception {
        // A setup response of 3 answers with an empty error and toasts the code's name.
        PlayStoreStandIn.setSetupResponse(3);
        assertEquals("{\"promiseId\":\"p1\",\"error\":\"\"}", call("{method:getProduct,promiseId:p1,productid:gold_100}").toString());
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        PlayStoreStandIn.setSetupResponse(0);
        // After a successful setup, a query response of 6 answers error "12" for both getProduct
        // and pay.
        PlayStoreStandIn.setQueryResponse(6);
        assertEquals("{\"promiseId\":\"p2\",\"error\":\"12\"}", call("{method:getProduct,promiseId:p2,productid:gold_100}").toString());
        assertEquals("{\"promiseId\":\"p3\",\"error\":\"12\"}", call("{method:pay,promiseId:p3,productid:gold_100}").toString());
    }
}
