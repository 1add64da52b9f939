/*
 * Drives the bridge bound as PnSDKNative on PnMainActivity's first page with one JSON message per
 * method. It checks the effects: SDK values, preferences, toasts, clipboard, logs, fragments,
 * intents, broadcasts and process death. start launches GameActivity first so the SDK is
 * initialised, then the SDK activity, and idles so its fragment and WebView exist. call idles
 * after every message because the bridge posts its work to the main thread. Replies come back as
 * javascript:PnSDK.resolvePromise(...) URLs, which answer parses.
 */
package com.pnsdk.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import app.ResId;
import app.util.ActivityUtils;
import app.util.PrefsUtils;
import app.webview.BaseFragment;
import app.webview.WaitFragment;
import app.webview.WebFragment;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApiBridge;
import com.pn.sdk.wrappWebview.PnWebView;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import sdk.application.PnApplication;
import standin.Recorder;

/** The pages' calls through the bridge bound as PnSDKNative on PnMainActivity's page. */
@RunWith(RobolectricTestRunner.class)
public class JsApiBridgeTest {
    private Activity game;
    private PnMainActivity act;
    private WebView web;
    private JsApiBridge bridge;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BaseFragment page(PnMainActivity a) {
        // The fragment in frameLayout is the top page; open and wait replace it.
        return (BaseFragment) a.getSupportFragmentManager().findFragmentById(ResId.frameLayout);
    }

    static JsApiBridge bridgeOf(WebView w) {
        return (JsApiBridge) shadowOf(w).getJavascriptInterface("PnSDKNative");
    }

    /** The object the last PnSDK.resolvePromise(...) handed the page. */
    static JSONObject answer(WebView w) throws Exception {
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:PnSDK.resolvePromise("));
        // 32 is the length of javascript:PnSDK.resolvePromise( (11 + 6 + 14 + 1), so the substring
        // is the argument object without the closing parenthesis.
        return new JSONObject(url.substring(32, url.length() - 1));
    }

    @Before
    public void start() {
        Recorder.clear();
        // configMap is static and outlives each activity, so a k saved in memory by another test
        // is removed first.
        PnApplication.configMap.remove("k");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        act = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        idle();
        web = page(act).getWebView();
        bridge = bridgeOf(web);
    }

    private void call(String json) {
        bridge.Method(json);
        idle();
    }

    @Test
    public void initStartsTheSdkWithThePagesValues() {
        // A second init with new values must replace those of the first, not be ignored.
        for (String n : new String[] {"1", "2"}) {
            Recorder.clear();
            call("{method:'init',appid:'a" + n + "',appkey:'k" + n + "',channel:'c" + n + "',langid:'l" + n + "'}");
            assertEquals(asList("a" + n, "k" + n, "c" + n, "l" + n), asList(ActivityUtils.getAppId(),
                    ActivityUtils.getAppKey(), ActivityUtils.getChannel(), ActivityUtils.getLanguageId()));
            // TapDB.init takes the channel as its middle argument, so ", c1, " matches only that
            // position.
            assertTrue(Recorder.calls("TapDB", "init").get(0).contains(", c" + n + ", "));
        }
    }

    @Test
    public void paramsReportsTheSdkValues() throws Exception {
        PrefsUtils.put("firebaseToken", "tok");
        PrefsUtils.put("oneToken", "one");
        PrefsUtils.put("supportATAuth", true);
        // The fcm message is sent first so that fcmenabled is reported true below.
        call("{method:'fcm'}");
        call("{method:'params',promiseId:'p'}");
        JSONObject a = answer(web);
        assertEquals("p", a.getString("promiseId"));
        JSONObject r = a.getJSONObject("result");
        // Most keys are checked only for presence; selected values follow.
        for (String k : ("appid appkey l channel guid machine bundleid displayname vname vcode os dev deviceid oaid "
                + "fbl syslang privatekey fcmToken hashkey sdkver facebook_appid supportATAuth oneToken "
                + "privateafver privatefirver privatefbver privatetapver config fcmenabled").split(" ")) {
            assertTrue(k, r.has(k));
        }
        // appid, appkey, l and channel come from GameActivity's init; tok, one and supportATAuth
        // come from the preferences above, with true reported as yes.
        assertEquals("1001|key-1001|en|googleplay|android|tok|one|yes|100000000000001",
                String.join("|", r.getString("appid"), r.getString("appkey"), r.getString("l"),
                        r.getString("channel"), r.getString("os"), r.getString("fcmToken"),
                        r.getString("oneToken"), r.getString("supportATAuth"), r.getString("facebook_appid")));
        assertEquals(PrefsUtils.getString("guid", ""), r.getString("guid"));
        assertEquals(act.getPackageName(), r.getString("bundleid"));
        assertTrue(r.getBoolean("fcmenabled"));
    }

    @Test
    public void saveKeepsInMemoryOrPreferencesAndGetAnswers() throws Exception {
        // With persistence false the value stays out of the pnsdk preferences, yet get still
        // returns it.
        call("{method:'save',key:'k',value:'mem',persistence:false}");
        call("{method:'get',key:'k',promiseId:'g1'}");
        assertEquals("mem", answer(web).getString("result"));
        assertFalse(act.getSharedPreferences("pnsdk", 0).contains("k"));

        // A persisted number is stored as an int and sent back to the page as the string 7.
        call("{method:'save',key:'k',value:7,persistence:true}");
        assertEquals(7, act.getSharedPreferences("pnsdk", 0).getInt("k", 0));
        call("{method:'get',key:'k',persistence:true,promiseId:'g2'}");
        assertEquals("7", answer(web).getString("result"));

        call("{method:'save',key:'k',value:null,persistence:true}");
        // After null was saved, get answers with defaultvalue dv.
        call("{method:'get',key:'k',persistence:true,defaultvalue:'dv',promiseId:'g3'}");
        assertEquals("dv", answer(web).getString("result"));
    }

    @Test
    public void tranlatesThenToastTranslatesButAndroidToastDoesNot() {
        // tranlates takes a JSON string mapping keys to texts, which ActivityUtils.getString then
        // serves.
        call("{method:'tranlates',json:'{\"OK\":\"Okay\"}'}");
        assertEquals("Okay", ActivityUtils.getString("OK"));
        // toast looks its message up in that table; androidToast shows the text as given.
        call("{method:'toast',msg:'OK'}");
        assertEquals("Okay", ShadowToast.getTextOfLatestToast());
        call("{method:'androidToast',msg:'OK'}");
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardSetThenGet() throws Exception {
        call("{method:'clipboard',data:'copied',promiseId:'c1'}");
        call("{method:'clipboard',promiseId:'c2'}");
        // The last loaded URL is the reply to c2, the call without data, and it returns the copied
        // text.
        JSONObject a = answer(web);
        assertEquals("c2", a.getString("promiseId"));
        assertEquals("copied", a.getString("result"));
    }

    @Test
    public void logWritesThePagesText() {
        call("{method:'log',msg:'hi',logs:'trace'}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PnSDK JsApi");
        // The entry reads meg: then the message, two spaces, then logs: and the logs text.
        assertEquals("meg: hi  logs: trace", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void openInPageInNewPageInActivityAndInBrowser() {
        // Target 301 loads into the current page, 302 pushes a WebFragment, and 303 starts an
        // ACTION_VIEW intent.
        call("{method:'open',url:'https://a.test/1',target:'301'}");
        assertEquals("https://a.test/1", shadowOf(web).getLastLoadedUrl());

        call("{method:'open',url:'https://a.test/2',target:'302'}");
        assertTrue(page(act) instanceof WebFragment);
        assertEquals("https://a.test/2", shadowOf(page(act).getWebView()).getLastLoadedUrl());

        call("{method:'open',url:'https://a.test/3',target:'303'}");
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://a.test/3", view.getDataString());

        PnWebView alive = new PnWebView(PnApplication.appContext);
        // With a bridge on a bare PnWebView, target 302 instead starts PnMainActivity from the
        // application, with type openUrl and the URL as the openUrl extra.
        new JsApiBridge(alive, null).Method("{method:'open',url:'https://a.test/4',target:'302'}");
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("openUrl", next.getStringExtra("type"));
        assertEquals("https://a.test/4", next.getStringExtra("openUrl"));
    }

    @Test
    public void hideCloseAndHomepage() {
        View close = act.findViewById(ResId.closeBtn);
        call("{method:'hideClose',hidden:true}");
        assertEquals(View.GONE, close.getVisibility());

        call("{method:'open',url:'https://a.test/1',target:'301'}");
        // homepage reloads main.html in the same WebView after the 301 navigation, and the close
        // button stays hidden.
        call("{method:'homepage'}");
        assertEquals("file:///android_asset/pnsdk/ui/pages/main.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void closeOfTheLastPageFinishesTheActivity() {
        // Closing the only page empties the fragment manager and finishes the activity.
        call("{method:'close'}");
        assertTrue(act.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(act.isFinishing());
    }

    @Test
    public void waitShowsItsPageWithMessageAndClosesAtZero() {
        call("{method:'wait',msg:'Loading',seconds:3}");
        BaseFragment wait = page(act);
        assertTrue(wait instanceof WaitFragment);
        WebView w = wait.getWebView();
        assertEquals("file:///android_asset/pnsdk/ui/pages/wait.html", shadowOf(w).getLastLoadedUrl());
        // Robolectric never finishes a load by itself, so onPageFinished is called by hand for the
        // page to receive its entry call.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        idle();
        // The message arrives as a JSON string and the seconds as a quoted string.
        assertEquals("javascript:PnSDKEntry(\"Loading\",'3')", shadowOf(w).getLastLoadedUrl());

        // Sent through the wait page's own bridge; zero seconds removes that page but leaves the
        // activity open.
        bridgeOf(w).Method("{method:'wait',msg:'',seconds:0}");
        idle();
        assertFalse(page(act) instanceof WaitFragment);
        assertFalse(act.isFinishing());
    }

    @Test
    public void exitFinishesTrackedActivitiesAndKillsTheProcess() {
        // Clears kill records from other tests so wasKilled reflects only this exit.
        ShadowProcess.clearKilledProcesses();
        call("{method:'exit'}");
        // exit finishes the host game activity as well as the SDK activity, then kills the
        // process.
        assertTrue(game.isFinishing());
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notifyBroadcastsEachNotice() {
        call("{method:'notify',notice:'PnSDKPassportNotification'}");
        call("{method:'notify',notice:'PnSDKRequestPaymentNotification',data:'gold'}");
        call("{method:'notify',notice:'PnSDKPaymentNotification',"
                + "data:'{\"productid\":\"gold\",\"nonce\":\"n\",\"orderid\":\"o\",\"transactionid\":\"t\"}'}");
        // With no data the payment notice is still broadcast.
        call("{method:'notify',notice:'PnSDKPaymentNotification'}");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(4, sent.size());
        assertEquals("PnSDKPassportNotification", sent.get(0).getAction());
        assertEquals("PnSDKRequestPaymentNotification", sent.get(1).getAction());
        assertEquals("gold", sent.get(1).getStringExtra("productid"));
        Intent paid = sent.get(2);
        // The four payment fields are parsed from the JSON string given as data.
        assertEquals("gold n o t", String.join(" ", paid.getStringExtra("productid"),
                paid.getStringExtra("nonce"), paid.getStringExtra("orderid"), paid.getStringExtra("transactionid")));
        Intent failed = sent.get(3);
        assertEquals("PnSDKPaymentNotification", failed.getAction());
        // Both extras are empty strings, not null, since null would join as the text null.
        assertEquals("", failed.getStringExtra("orderid") + failed.getStringExtra("productid"));
    }

    @Test
    public void harmlessMistakesDoNothing() {
        String before = shadowOf(web).getLastLoadedUrl();
        // An empty toast message, an empty method name and text that is not JSON are each ignored:
        // no toast and no new page load.
        call("{method:'toast',msg:''}");
        call("{method:'',promiseId:'x'}");
        call("not json");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }
}
