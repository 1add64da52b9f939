/*
 * Drives PnMainActivity under Robolectric and checks several things through the shadows of its top
 * fragment's WebView: which page each launch type shows and which PnSDKEntry call it gets, how
 * back and close walk the fragment stack, the quit dialog, deep-link payment broadcasts, and
 * ActivityBridge and PermissionBridge. The helpers depend on call order. start builds the activity
 * and idles the main looper, so posted fragment transactions and loads have run before top, bridge
 * or shown read any state. shown must follow start, because it fires onPageFinished by hand, and a
 * shadow WebView never fires that callback itself.
 */
package com.pnsdk.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ResId;
import app.bridge.activity.ActivityBridge;
import app.bridge.permission.PermissionBridge;
import app.backpress.BackPressListener;
import app.webview.*;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApiBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Asset prefix of the SDK pages; the quit test reports PAGES + "main.html" as a started page
     * to make the main page an exit page.
     */
    static final String PAGES = "file:///android_asset/pnsdk/ui/pages/";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the paused main looper; without it, the fragment changes and
     * loadUrl calls that bridge methods post would not yet be visible.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PnMainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume before the idle.
        PnMainActivity a = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static PnMainActivity start(String type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class).putExtra("type", type);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return start(i);
    }

    /**
     * Treats the last fragment in the manager's list as the top page and gives null once all are
     * gone; the cast throws if the last one is not a BaseFragment, such as Catcher.
     */
    static BaseFragment top(PnMainActivity a) {
        java.util.List<Fragment> f = a.getSupportFragmentManager().getFragments();
        return f.isEmpty() ? null : (BaseFragment) f.get(f.size() - 1);
    }

    static JsApiBridge bridge(PnMainActivity a) {
        // The page-side bridge is the object registered on the top WebView under the name
        // PnSDKNative; its Method takes one JSON string.
        return (JsApiBridge) shadowOf(top(a).getWebView()).getJavascriptInterface("PnSDKNative");
    }

    /** The page's URL and, after load, the PnSDKEntry call it got ("" when none). */
    static String[] shown(PnMainActivity a) {
        WebView w = top(a).getWebView();
        String url = shadowOf(w).getLastLoadedUrl();
        // Signals load completion as the real WebView would, so the fragment can make its
        // follow-up javascript: load; if no new URL was loaded, last still equals url and the
        // entry slot is "".
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        idle();
        String last = shadowOf(w).getLastLoadedUrl();
        return new String[] {url, last.equals(url) ? "" : last};
    }

    @Test
    public void eachTypeShowsItsFragmentPageAndEntry() {
        String extra = "{\"k\":\"v\"}";
        // Each row holds a type, the fragment class expected on top, the page URL suffix, then
        // substrings the entry call must contain; three-column rows check no entry content.
        Object[][] rows = {
            {"payment", DeliveryFragment.class, "delivery.html", "\"product\":\"P\"", "\"srvid\":\"S\"", "\"nonce\":\"N\"", "\"extra\":"},
            {"userCenter", NavigateFragment.class, "navigate.html", "\"type\":\"userCenter\"", "\"nickname\":\"NI\"", "\"version\":\"V\"", "\"srvid\":\"S\"", "\"extra\":"},
            {"openService", ServiceFragment.class, "navigate.html", "\"name\":\"NA\"", "\"k\":\"v\""},
            {"storereview", StoreReviewFragment.class, "storereview.html"},
            {"appreview", AppReviewFragment.class, "storereview.html", "\"nickname\":\"NI\""},
            {"requestLogin", LoginFragment.class, "android_provider.html", "\"provider\":\"PR\"", "\"openid\":\"O\"", "\"extra\":"},
            {"openUrl", WebFragment.class, "https://x.test/u"},
            {null, MainFragment.class, "main.html"},
        };
        for (Object[] row : rows) {
            // Every launch carries the same full set of extras, so the rows differ only in their
            // type.
            PnMainActivity a = start((String) row[0], "product", "P", "srvid", "S", "nonce", "N", "extra", extra,
                    "nickname", "NI", "version", "V", "name", "NA", "provider", "PR", "openid", "O", "openUrl", "https://x.test/u");
            assertEquals(row[1], top(a).getClass());
            String[] page = shown(a);
            assertTrue(page[0], page[0].endsWith((String) row[2]));
            for (int k = 3; k < row.length; k++) assertTrue(page[1], page[1].contains((String) row[k]));
            // Only rows that expect content also require the call to be a javascript:PnSDKEntry(
            // invocation.
            if (row.length > 3) assertTrue(page[1].startsWith("javascript:PnSDKEntry("));
        }
    }

    /**
     * Registers GameActivity as the MAIN/LAUNCHER activity in the shadow package manager, so a
     * deep link can resolve the app's launch activity and start it.
     */
    static void registerLauncher(Application app) {
        ComponentName game = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, f);
    }

    @Test
    public void deepLinkOpensGameAndRequestsPayment() {
        registerLauncher(app);
        // The first link names a product and the second does not; both must start GameActivity,
        // finish, and leave no fragment behind.
        for (String q : new String[] {"action=purchaseIntent&productIdentifier=gold", "action=purchaseIntent"}) {
            PnMainActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://pay?" + q)));
            assertEquals(GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertNull(top(a));
        }
        Intent sent = null;
        int n = 0;
        // Across both links exactly one payment broadcast is expected: the one carrying
        // productIdentifier=gold, passed on as the "productid" extra.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("PnSDKRequestPaymentNotification".equals(i.getAction())) { sent = i; n++; }
        assertEquals(1, n);
        assertEquals("gold", sent.getStringExtra("productid"));
    }

    /**
     * Fragment that consumes every back press and counts them, proving that a BackPressListener on
     * the stack gets back before the pages do.
     */
    public static class Catcher extends Fragment implements BackPressListener {
        int presses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            return new View(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            presses++;
            return true;
        }
    }

    static void open(PnMainActivity a, String url) {
        // Target "302" opens the URL as a new WebFragment on top of the current page, as the back
        // and close tests assert.
        bridge(a).Method("{\"method\":\"open\",\"url\":\"" + url + "\",\"target\":\"302\"}");
        idle();
    }

    @Test
    public void backGoesToListenerThenPageHistoryThenFragmentStack() {
        PnMainActivity a = start((String) null);
        Catcher c = new Catcher();
        // commitNow adds it to the ResId.frameLayout container at once, so it is on the stack
        // before the back press.
        a.getSupportFragmentManager().beginTransaction().add(ResId.frameLayout, c).commitNow();
        a.onBackPressed();
        assertEquals(1, c.presses);
        // Removed again so that top() and bridge() do not try to cast Catcher to BaseFragment.
        a.getSupportFragmentManager().beginTransaction().remove(c).commitNow();

        open(a, "https://x.test/a");
        assertTrue(top(a) instanceof WebFragment);
        // A WebFragment with no history is popped, leaving MainFragment, and the activity stays
        // open.
        a.onBackPressed();
        idle();
        assertTrue(top(a) instanceof MainFragment);
        assertFalse(a.isFinishing());

        // With only the main page left, and no exit page reported through onPageStarted, back
        // finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = start("openUrl", "openUrl", "https://x.test/a");
        WebView w = top(a).getWebView();
        // With two history entries, back calls goBack once on the WebView instead of popping the
        // fragment.
        shadowOf(w).pushEntryToHistory("https://x.test/a");
        shadowOf(w).pushEntryToHistory("https://x.test/b");
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
    }

    static AlertDialog dialog() {
        // Takes the latest dialog ShadowDialog saw, cast to the androidx AlertDialog type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void quitDialogOnExitPagesCancelStaysOkExits() {
        // GameActivity is built here so the quit path's effect on it can be checked.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PnMainActivity a = start((String) null);
        WebView w = top(a).getWebView();
        // Reporting main.html as started marks the page as an exit page, so back shows the quit
        // dialog instead of finishing.
        shadowOf(w).getWebViewClient().onPageStarted(w, PAGES + "main.html", null);
        a.onBackPressed();
        AlertDialog d = dialog();
        assertEquals(app.getString(R.string.QUIT_CONFIRM_CONTENT), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.CANCEL), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.OK), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel leaves both activities running and the process not killed.
        assertFalse(a.isFinishing() || game.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

        // The wait method with a message and a number of seconds puts WaitFragment on top.
        bridge(a).Method("{\"method\":\"wait\",\"msg\":\"m\",\"seconds\":5}");
        idle();
        assertTrue(top(a) instanceof WaitFragment);
        // The wait page's back button opens a new quit dialog (a different instance from d); its
        // OK finishes both activities and kills the process, which ShadowProcess records.
        a.findViewById(ResId.backBtn).performClick();
        assertNotSame(d, dialog());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing() && game.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closeRemovesPagesThenFinishes() {
        PnMainActivity a = start((String) null);
        open(a, "https://x.test/a");
        View close = a.findViewById(ResId.closeBtn);
        // The first click removes only the opened web page, leaving MainFragment; the second
        // removes the last page and finishes.
        close.performClick();
        idle();
        assertTrue(top(a) instanceof MainFragment);
        assertFalse(a.isFinishing());
        close.performClick();
        idle();
        assertNull(top(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void activityBridgeStartsForResultAndPermissionAuthority() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent wanted = new Intent(game, PnMainActivity.class);
        // The request code given to startForResult must reach the started-for-result record
        // unchanged.
        new ActivityBridge(game).startForResult(wanted, 4242);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(4242, started.requestCode);
        assertEquals(PnMainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The authority is the package name plus ".pn.permission.bridge", plus "." and the name
        // when one is given; "" adds no suffix.
        assertEquals(app.getPackageName() + ".pn.permission.bridge.camera", PermissionBridge.buildAuthority(app, "camera"));
        assertEquals(app.getPackageName() + ".pn.permission.bridge", PermissionBridge.buildAuthority(app, ""));
    }
}
