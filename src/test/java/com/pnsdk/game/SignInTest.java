/*
 * Checks login and logout started from a page of a default PnMainActivity, using idle, page,
 * bridgeOf and answer imported from JsApiBridgeTest. login() sends the login method through the
 * page's bridge and takes the provider screen that was started for a result. reply() feeds a
 * result back through receiveResult and reads the page's promise answer. TapTap instead reports
 * through TapLoginHelper.handleLoginResult and goes on to a separate requestLogin activity.
 * Facebook's login state is static, so it is logged out after each case.
 */
package com.pnsdk.game;

import static com.pnsdk.game.JsApiBridgeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.util.PrefsUtils;
import app.util.UserSession;
import app.webview.LoginFragment;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pn.sdk.activitys.PnMainActivity;
import com.taptap.sdk.TapLoginHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** login/logout from a page of PnMainActivity, each provider's screen answered as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private PnMainActivity act;
    private WebView web;

    @After
    public void signOutOfFacebook() {
        // Without this, a Facebook login from one case would still be active in the next.
        LoginManager.getInstance().logOut();
    }

    @Before
    public void start() {
        Recorder.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        // With no type the activity shows its main page, whose bridge receives the login calls.
        act = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        idle();
        web = page(act).getWebView();
    }

    /** Calls login on the page and returns the provider screen it started for a result. */
    private ShadowActivity.IntentForResult login(String provider) {
        bridgeOf(web).Method("{method:'login',provider:'" + provider + "',extra:'x1',promiseId:'p'}");
        idle();
        // Gives null when login started no provider screen.
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private JSONObject reply(ShadowActivity.IntentForResult screen, int code, Intent data) throws Exception {
        // Delivers the result to the activity's onActivityResult for the screen that login
        // started.
        shadowOf(act).receiveResult(screen.intent, code, data);
        idle();
        JSONObject a = answer(web);
        // Every answer must carry the promiseId "p" that login sent.
        assertEquals("p", a.getString("promiseId"));
        return a;
    }

    @Test
    public void googleSignInAndCancel() throws Exception {
        ShadowActivity.IntentForResult screen = login("google");
        assertEquals(9001, screen.requestCode);
        // The id extra becomes the answer's openid, and the session's login type becomes google.
        JSONObject a = reply(screen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7"));
        assertEquals("g-7", a.getJSONObject("result").getString("openid"));
        assertEquals("google", UserSession.getInstance().getLoginType());

        // A cancel answers with no result and resets the login type to "".
        assertFalse(reply(login("google"), Activity.RESULT_CANCELED, null).has("result"));
        assertEquals("", UserSession.getInstance().getLoginType());
    }

    @Test
    public void facebookSignInAndCancel() throws Exception {
        ShadowActivity.IntentForResult screen = login("facebook");
        assertEquals(LoginManager.LOGIN_ACTIVITY, screen.intent.getComponent().getClassName());
        JSONObject a = reply(screen, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f-7"));
        assertEquals("f-7", a.getJSONObject("result").getString("openid"));
        assertEquals("facebook", UserSession.getInstance().getLoginType());

        // Signing out first makes the second login start from a signed-out state.
        LoginManager.getInstance().logOut();
        assertFalse(reply(login("facebook"), Activity.RESULT_CANCELED, null).has("result"));
    }

    @Test
    public void taptapSignInOpensTheProviderPage() {
        ShadowActivity.IntentForResult screen = login("taptap");
        assertEquals(TapLoginHelper.REQUEST_CODE_LOGIN, screen.requestCode);
        // On success no toast shows; instead a new PnMainActivity is started with type
        // requestLogin plus the provider, openid and extra.
        TapLoginHelper.handleLoginResult(Activity.RESULT_OK, new Intent().putExtra(TapLoginHelper.EXTRA_OPEN_ID, "t-7"));
        idle();
        assertNull(ShadowToast.getLatestToast());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("requestLogin taptap t-7 x1", String.join(" ", next.getStringExtra("type"),
                next.getStringExtra("provider"), next.getStringExtra("openid"), next.getStringExtra("extra")));

        // That intent opens LoginFragment on android_provider.html, which after its load gets the
        // three values in a PnSDKEntry call.
        PnMainActivity loginAct = Robolectric.buildActivity(PnMainActivity.class, next).setup().get();
        idle();
        assertTrue(page(loginAct) instanceof LoginFragment);
        WebView w = page(loginAct).getWebView();
        assertEquals("file:///android_asset/pnsdk/ui/pages/android_provider.html", shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        idle();
        assertEquals("javascript:PnSDKEntry({\"provider\":\"taptap\",\"openid\":\"t-7\",\"extra\":\"x1\"})",
                shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void taptapFailureShowsItsText() throws Exception {
        login("taptap");
        // RESULT_FIRST_USER is answered without a result and shown as a failure toast.
        TapLoginHelper.handleLoginResult(Activity.RESULT_FIRST_USER, null);
        idle();
        assertFalse(answer(web).has("result"));
        assertEquals("TapTap login failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownProviderFailsThroughTheCallback() throws Exception {
        // An unknown provider starts no screen; it answers only the promiseId and shows no toast.
        assertNull(login("weibo"));
        JSONObject a = answer(web);
        assertEquals("{\"promiseId\":\"p\"}", a.toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void logoutSignsOutEverywhereAndForgetsTheLogin() {
        PrefsUtils.put("loginType", "google");
        PrefsUtils.put("identifier", "id-1");
        PrefsUtils.put("uid", "42");
        AccessToken.setCurrentAccessToken(new AccessToken("f-7", Long.MAX_VALUE));
        bridgeOf(web).Method("{method:'logout'}");
        idle();
        // Logout signs out of Google and TapTap once each and clears the Facebook token.
        assertEquals(1, Recorder.calls("GoogleSignIn", "signOut").size());
        assertEquals(1, Recorder.calls("TapTap", "logout").size());
        assertNull(AccessToken.getCurrentAccessToken());
        UserSession u = UserSession.getInstance();
        // The joined string is "" only if all three values are empty strings; a null would join as
        // "null".
        assertEquals("", u.getLoginType() + u.getUserIdentifier() + u.getUid());
    }
}
