/*
 * Checks that the SDK starts inside its host the way a game starts it. The application is created
 * first, then SdkManager is initialised when GameActivity is set up, and finally the main page
 * opens. Each step relies on the state the step before it set up.
 */
package com.pnsdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import app.sdk.core.SdkManager;
import app.util.ActivityUtils;
import app.webview.MainFragment;
import com.pn.sdk.activitys.PnMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import sdk.application.PnApplication;

/** The SDK starts in its host as a game starts it: application, SdkManager.init, main page. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void sdkStartsAndShowsTheMainPage() {
        // Robolectric creates the manifest's application class before the test body runs, so
        // PnApplication's startup has already set appContext and configJson and created the ALI
        // channel.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PnApplication);
        assertNotNull(PnApplication.appContext);
        assertTrue(PnApplication.configJson.has("appflyer"));
        NotificationManager notifications = (NotificationManager)
                PnApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("ALI"));

        // SdkManager and the ActivityUtils values below are only checked after GameActivity has
        // been set up.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertNotNull(SdkManager.getInstance());
        assertEquals("1001", ActivityUtils.getAppId());
        assertEquals("key-1001", ActivityUtils.getAppKey());
        assertEquals("googleplay", ActivityUtils.getChannel());
        assertEquals("en", ActivityUtils.getLanguageId());

        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // get(0) assumes MainFragment is the only fragment; a launch with no type shows main.html
        // with the PnSDKNative bridge attached.
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ShadowWebView webView = shadowOf(fragment.getWebView());
        assertEquals("file:///android_asset/pnsdk/ui/pages/main.html", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("PnSDKNative"));
        System.out.println("PnSDK main page loaded: " + webView.getLastLoadedUrl());
    }
}
