/*
 * Exercises push and page lifecycle: FCM messages and token, AliPush registration and its
 * receiver, WorkManager local notifications, the alive and antiaddiction pages, and
 * disable_fcm_dialog counting. The Pages shadow records every URL any PnWebView loads, so pages in
 * web views no test keeps can still be counted with loads. reset puts PnApplication's static
 * counters and lists back by reflection, since they outlive each activity and would carry counts
 * between tests. twoMinutes advances the main looper's clock, which runs delayed checks without
 * real waiting.
 */
package com.pnsdk.game;

import static com.pnsdk.game.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.util.PrefsUtils;
import com.pn.sdk.ali.cloud.PnAliCloudMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.firebase.PnFirebaseMessagingService;
import com.pn.sdk.wrappWebview.JsApiBridge;
import com.pn.sdk.wrappWebview.PnWebView;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import sdk.application.PnApplication;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LifecycleAndPushTest.Pages.class)
public class LifecycleAndPushTest {
    /**
     * Full URLs compared literally against the loaded list.
     */
    static final String ALIVE = PAGES + "alive.html", ANTI = PAGES + "antiaddiction.html";
    final Application app = RuntimeEnvironment.getApplication();

    /** Records every page a PnWebView loads, also those of the web views nothing keeps. */
    @Implements(PnWebView.class)
    public static class Pages extends ShadowWebView {
        /**
         * Static, so it collects across every web view; reset clears it before each test.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Calling super keeps ShadowWebView's last loaded URL, which getLastLoadedUrl reads.
            super.loadUrl(url);
            LOADED.add(url);
        }
    }

    @Before
    public void reset() throws Exception {
        // Each pair names a private static field of PnApplication and the value it is reset to.
        for (Object[] f : new Object[][] {{"startedActivityCount", 0}, {"inForeground", false}, {"disableFcmList", new ArrayList<>()}}) {
            Field field = PnApplication.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        PnApplication.disableFcmDialogNum = 0;
        Pages.LOADED.clear();
    }

    static int loads(String url) {
        return Collections.frequency(Pages.LOADED, url);
    }

    static void twoMinutes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Notification lastNotification() {
        List<Notification> all = notifications();
        // The newest notification is the last in the list.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    void assertNotified(String channel, String title, String text) {
        Notification n = lastNotification();
        assertEquals(channel, n.getChannelId());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void fcmNotificationMessagePostsDataOnlyDoesNotTokenIsSaved() throws Exception {
        registerLauncher(app);
        PnFirebaseMessagingService s = Robolectric.buildService(PnFirebaseMessagingService.class).create().get();
        // A message with a notification part posts one on the pnsdk channel with its title and
        // body.
        s.onMessageReceived(new RemoteMessage.Builder("fcm").setNotification("T", "B", null).build());
        assertNotified("pnsdk", "T", "B");
        Notification n = lastNotification();
        s.onMessageReceived(new RemoteMessage.Builder("fcm").build());
        // A data-only message posts nothing: the last notification is still the same object.
        assertSame(n, lastNotification());
        s.onMessageReceived(new RemoteMessage.Builder("fcm").setNotification("T2", "B2", null).build());
        List<Notification> both = notifications();
        assertEquals(2, both.size());
        for (Notification each : both) {
            // Each content intent is immutable and can be sent without error.
            assertTrue(shadowOf(each.contentIntent).isImmutable());
            each.contentIntent.send();
        }
        // The saved token is what params then reports as fcmToken.
        s.onNewToken("tok");
        PnMainActivity a = start((String) null);
        bridge(a).Method("{\"method\":\"params\",\"promiseId\":\"p\"}");
        idle();
        assertTrue(shadowOf(top(a).getWebView()).getLastLoadedUrl().contains("\"fcmToken\":\"tok\""));
    }

    @Test
    public void aliPushRegistersWithConfigAndItsReceiverGetsThePushActions() {
        List<String> reg = Recorder.calls("AliPush", "register");
        // Only the latest register call is checked; earlier entries in the list are ignored.
        assertEquals("AliPush.register(333000001)", reg.get(reg.size() - 1));
        for (String action : new String[] {"com.alibaba.push2.action.NOTIFICATION_OPENED",
                "com.alibaba.push2.action.NOTIFICATION_REMOVED", "com.alibaba.sdk.android.push.RECEIVE"}) {
            // Each push action, limited to this package, must resolve first to
            // PnAliCloudMessageReceiver.
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(PnAliCloudMessageReceiver.class.getName(), found.get(0).activityInfo.name);
        }
    }

    WorkInfo finished(WorkManager wm, UUID id) throws Exception {
        // Polls up to 400 times, each step advancing the looper one second and sleeping 25 ms so
        // work on WorkManager's threads can progress.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            WorkInfo info = wm.getWorkInfoById(id).get();
            if (info.getState().isFinished()) return info;
            Thread.sleep(25);
        }
        throw new AssertionError("work did not finish");
    }

    static WorkInfo.State state(WorkManager wm, String tag) throws Exception {
        // Each notification id serves as its work's tag, and the first match is read.
        return wm.getWorkInfosByTag(tag).get().get(0).getState();
    }

    @Test
    public void localNotificationsAreScheduledShownAndCancelled() throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        registerLauncher(app);
        JsApiBridge b = bridge(start((String) null));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // soon is due in two seconds, a and b in an hour, and old lies in the past.
        String[][] set = {{"soon", f.format(now + 2000)}, {"a", f.format(now + 3600_000)}, {"b", f.format(now + 3600_000)}, {"old", "2000-01-01 00:00:00"}};
        for (String[] s : set)
            b.Method("{\"method\":\"setNotification\",\"notification_id\":\"" + s[0] + "\",\"datetime\":\"" + s[1] + "\",\"title\":\"T\",\"body\":\"B\"}");
        // A time already past schedules no work at all.
        assertTrue(wm.getWorkInfosByTag("old").get().isEmpty());
        // soon runs to SUCCEEDED and posts on the pnPush channel while a stays ENQUEUED.
        assertEquals(WorkInfo.State.SUCCEEDED, finished(wm, wm.getWorkInfosByTag("soon").get().get(0).getId()).getState());
        assertNotified("pnPush", "T", "B");
        assertTrue(shadowOf(lastNotification().contentIntent).isImmutable());
        assertEquals(WorkInfo.State.ENQUEUED, state(wm, "a"));

        // A list cancels only the ids it names; with no notification_ids every scheduled
        // notification is cancelled.
        b.Method("{\"method\":\"deleteNotifications\",\"notification_ids\":[\"a\"]}");
        assertEquals(WorkInfo.State.CANCELLED, state(wm, "a"));
        assertEquals(WorkInfo.State.ENQUEUED, state(wm, "b"));
        b.Method("{\"method\":\"deleteNotifications\"}");
        assertEquals(WorkInfo.State.CANCELLED, state(wm, "b"));
    }

    @Test
    public void firstStartPostsCheckAndLoadsAliveLastStopRemovesIt() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ActivityController<PnMainActivity> sdk = Robolectric.buildActivity(PnMainActivity.class).setup();
        // The first start loads alive.html once.
        assertEquals(1, loads(ALIVE));
        twoMinutes();
        // Without the restricted state the two-minute check loads nothing.
        assertEquals(0, loads(ANTI));
        PrefsUtils.putString("antiaddiction", "restricted");
        twoMinutes();
        // Once antiaddiction is restricted, the next check loads the antiaddiction page.
        assertEquals(1, loads(ANTI));
        sdk.pause().stop();
        twoMinutes();
        // While the game activity is still started, the check keeps running and loads the page
        // again.
        assertEquals(2, loads(ANTI));
        game.pause().stop();
        twoMinutes();
        // After the last started activity stops, nothing more is loaded and alive.html is never
        // loaded a second time.
        assertEquals(2, loads(ANTI));
        assertEquals(1, loads(ALIVE));
    }

    @Test
    public void disableFcmSchemePausesOnceEachAndRestartsAtZero() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        PrefsUtils.putString("antiaddiction", "restricted");
        String url = "https://x.test/p?disable_fcm_dialog=1";
        Intent open = new Intent(app, PnMainActivity.class).putExtra("type", "openUrl").putExtra("openUrl", url);
        ActivityController<PnMainActivity> sdk = Robolectric.buildActivity(PnMainActivity.class, open).setup();
        // Opening a URL with disable_fcm_dialog marks the top page as having opened the
        // antiaddiction flow.
        assertTrue(top(sdk.get()).openedAddiction);
        // The same URL checked again returns false, a different one returns true, and the count
        // reaches 2.
        assertFalse(PnApplication.checkAntiAddiction(url));
        assertTrue(PnApplication.checkAntiAddiction(url + "&x"));
        assertEquals(2, PnApplication.disableFcmDialogNum);
        sdk.pause().stop().destroy();
        // Destroying the SDK activity lowers the count to 1.
        assertEquals(1, PnApplication.disableFcmDialogNum);
        game.pause().stop().start().resume();
        twoMinutes();
        // While the count is above zero, a restricted state loads no page even after the game
        // resumes.
        assertEquals(0, loads(ANTI));
        PnApplication.checkRestartAntiAddiction();
        twoMinutes();
        // checkRestartAntiAddiction starts the checks again, and the same URL is accepted once
        // more.
        assertEquals(1, loads(ANTI));
        assertTrue(PnApplication.checkAntiAddiction(url));
    }

    @Test
    public void destroyingSdkPageWithCloseHiddenExitsOnlyWhenRestricted() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup().pause().stop();
        // Runs unrestricted, then restricted; only the restricted run finishes the stopped game
        // activity when the SDK page with its close button hidden is destroyed.
        for (String state : new String[] {"", "restricted"}) {
            PrefsUtils.putString("antiaddiction", state);
            ActivityController<PnMainActivity> sdk = Robolectric.buildActivity(PnMainActivity.class).setup();
            bridge(sdk.get()).Method("{\"method\":\"hideClose\",\"hidden\":true}");
            sdk.pause().stop().destroy();
            // The state is the assertion message, so a failure shows which run broke.
            assertEquals(state, !state.isEmpty(), game.get().isFinishing());
        }
    }
}
