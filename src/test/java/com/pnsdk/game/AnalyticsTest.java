/*
 * Checks what the SDK forwards to the analytics services by reading the calls Recorder captured.
 * Each test starts fresh: EventHelper's instance is cleared by reflection, GameActivity starts the
 * SDK, and PnMainActivity's first page supplies the bridge bound as PnSDKNative. page drives that
 * bridge with one JSON message and drains the main looper, where bridge work is posted. record
 * captures direct DataHelper calls instead, and params parses the answer the bridge loads back
 * into the page.
 */
package com.pnsdk.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.analytics.DataHelper;
import app.analytics.EventHelper;
import app.util.ConfigReader;
import app.util.PrefsUtils;
import app.webview.BaseFragment;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApiBridge;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import standin.Recorder;

/** DataHelper's services, EventHelper's once-only events, StoreReviewHelper, versions in params. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Activity game;
    private JsApiBridge bridge;
    private ShadowWebView web;

    @Before
    public void startGameAndMainPage() throws Exception {
        // Clearing the static instance makes EventHelper be created anew in each test rather than
        // reused from an earlier one.
        Field events = EventHelper.class.getDeclaredField("instance");
        events.setAccessible(true);
        events.set(null, null);
        Recorder.clear();
        // Recorder was cleared just before, so the init calls this start produces are what
        // initStartsTheConfiguredServices reads.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PnMainActivity main = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        // Drains posted work so the first fragment and its WebView exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        web = shadowOf(((BaseFragment) main.getSupportFragmentManager().getFragments().get(0)).getWebView());
        bridge = (JsApiBridge) web.getJavascriptInterface("PnSDKNative");
    }

    /** The calls the services received while the page called the bridge with json. */
    private List<String> page(String json) {
        Recorder.clear();
        bridge.Method(json);
        // The bridge may post its work to the main thread, so the looper is idled before the calls
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return Recorder.calls();
    }

    private List<String> record(Runnable call) {
        Recorder.clear();
        call.run();
        return Recorder.calls();
    }

    private JSONObject params() throws Exception {
        page("{method:params,promiseId:p}");
        String url = web.getLastLoadedUrl();
        // The last URL is a javascript: call with one JSON argument; the text between the first
        // '(' and the final ')' is parsed and its result object returned.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1)).getJSONObject("result");
    }

    @Test
    public void initStartsTheConfiguredServices() {
        // The channel googleplay given by GameActivity appears in both the TapDB and AppLog init
        // calls.
        assertEquals(asList("TapDB.init(pnsdk-tapdb-app, googleplay, null)", "AppLog.setEnableLog(false)",
                "AppLog.init(100001, googleplay, 0, true)", "Kochava.configure(kopnsdk-guid)",
                "TapTap.init(pnsdk-tap-client)"), Recorder.calls());
    }

    @Test
    public void signInNoticeReachesEveryService() {
        // The notice handlers read these preferences: identifier and uid reach TapDB, and
        // loginType reaches AppLog.onEventRegister.
        PrefsUtils.put("identifier", "id7");
        PrefsUtils.put("uid", "u7");
        PrefsUtils.put("loginType", "google");
        assertEquals(asList("TapDB.setUser(id7)", "TapDB.setName(u7)",
                "AppsFlyer.logEvent(af_complete_registration, {af_registration_method=})",
                "AppLog.onEventRegister(google, true)", "AppLog.setUserUniqueID(id7)", "AppLog.onEventLogin(, true)",
                "Facebook.logEvent(fb_mobile_complete_registration)", "Firebase.logEvent(login, null)",
                "Kochava.sendEvent(8)"), page("{method:notify,notice:PnSDKPassportNotification}"));
    }

    @Test
    public void eventGoesOutOnceUnlessItIsADupEvent() {
        assertEquals(asList("Facebook.logEvent(fb_mobile_achievement_unlocked)", "Facebook.logEvent(tutorial)",
                "AppsFlyer.logEvent(tutorial, {})", "AppLog.onEventV3(tutorial, {})", "Firebase.logEvent(tutorial, {})"),
                page("{method:event,event:tutorial}"));
        // A repeated event sends nothing, and the sent name is kept as a JSON array under
        // envent_tracked.
        assertEquals(asList(), page("{method:event,event:tutorial}"));
        assertEquals("[\"tutorial\"]", PrefsUtils.get("envent_tracked", ""));
        // dup_gift is sent on both calls, five service calls each time.
        assertEquals(5, page("{method:event,event:dup_gift}").size());
        assertEquals(5, page("{method:event,event:dup_gift}").size());
    }

    @Test
    public void standardEventGoesOutUnderItsMappedNames() {
        // containsAll leaves the other calls and their order unchecked.
        assertTrue(page("{method:event,event:stdrate}").containsAll(asList("Facebook.logEvent(fb_mobile_rate)",
                "AppsFlyer.logEvent(af_rate, {})", "Firebase.logEvent(post_score, null)")));
    }

    @Test
    public void paymentWithoutPriceIsNotReported() {
        // With a price of 0 no service receives any call.
        assertEquals(asList(), record(() -> DataHelper.paymentSuccess(game, "gold_100", 0f, "google", "USD", "GPA.1")));
    }

    @Test
    public void levelGoesToEveryService() {
        // Level 12 reaches each service in its own form, such as 12.0 in the
        // fb_mobile_level_achieved call.
        assertEquals(asList("TapDB.setLevel(12)", "AppsFlyer.logEvent(af_level_achieved, {af_level=12})",
                "AppLog.onEventUpdateLevel(12)", "Facebook.logEvent(fb_mobile_level_achieved, 12.0)",
                "Firebase.logEvent(level_up, {level=12})", "Kochava.sendEvent(5, level=12)"),
                record(() -> DataHelper.setLevel(12)));
    }

    @Test
    public void serverGoesToTapDbOnly() {
        assertEquals(asList("TapDB.setServer(s1)"), record(() -> DataHelper.setServer("s1")));
    }

    @Test
    public void storeReviewLaunchesTheFlowOnlyWhenAvailable() {
        // While the review flow is unavailable, nothing is recorded, no toast shows and no
        // activity starts.
        assertEquals(asList(), page("{method:storereview}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ReviewManagerFactory.setReviewFlowAvailable(true);
        try {
            assertEquals(asList("PlayReview.launchReviewFlow()"), page("{method:storereview}"));
        } finally {
            // Resetting the static flag in finally keeps a failed assertion from leaving the flow
            // available for later tests.
            ReviewManagerFactory.setReviewFlowAvailable(false);
        }
        // Checked after the reset, so this toast was shown during the launched flow.
        assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconfiguredServicesAreSkippedAndReportNoVersion() throws Exception {
        JSONObject on = params();
        assertNotEquals("", on.getString("privateafver"));
        assertNotEquals("", on.getString("privatetapver"));
        Field config = ConfigReader.class.getDeclaredField("config");
        config.setAccessible(true);
        // An empty config object replaces the one ConfigReader holds, so the next SDK start finds
        // no service settings.
        config.set(null, new JSONObject());
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            JSONObject off = params();
            assertEquals(asList("", ""), asList(off.get("privateafver"), off.get("privatetapver")));
            // Only the fb_ and Firebase calls remain; the other services were skipped.
            assertEquals(asList("Facebook.logEvent(fb_mobile_achievement_unlocked)", "Facebook.logEvent(quest)",
                    "Firebase.logEvent(quest, {})"), page("{method:event,event:quest}"));
        } finally {
            // Setting the field back to null and rerunning initThirdParty for googleplay keeps
            // later tests from seeing the empty config.
            config.set(null, null);
            DataHelper.initThirdParty("googleplay");
        }
    }
}
