/*
 * Tracks whether a user is signed in and routes sign-in requests. LoginHandler sends a provider
 * name to the matching helper, whose callback returns the open id, and authLogin then opens
 * PnMainActivity with it. Signed-in state is read from the uid in UserSession, not kept here.
 */
package app.sdk.core.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.analytics.FacebookHelper;
import app.analytics.GoogleHelper;
import app.analytics.LoginCallback;
import app.analytics.TapTapHelper;
import app.util.UserSession;
import sdk.application.PnApplication;

import com.pn.sdk.activitys.PnMainActivity;

/**
 * Account state and the sign-in providers.
 */
public class ActivityUtil {
    public static final String SDK_VERSION = "1.0.0";

    /**
     * One shared handler with no fields, so every caller gets the same instance.
     */
    private static final LoginHandler LOGIN_HANDLER = new LoginHandler();

    /** Forgets the game activity once it has finished. */
    public static void checkActivity(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            // Clearing the static reference stops a finished activity from being handed out again.
            PnApplication.gameActivity = null;
        }
    }

    /** A user is signed in once the pages saved a uid other than 0. */
    public static boolean isLoggedIn() {
        String uid = UserSession.getInstance().getUid();
        // A uid of "0" counts as signed out just like an empty one; for example, a uid of "12345"
        // gives true.
        return !TextUtils.isEmpty(uid) && !"0".equals(uid);
    }

    public static LoginHandler getLoginHandler() {
        return LOGIN_HANDLER;
    }

    public static class LoginHandler {
        public void login(Activity activity, String provider, LoginCallback callback) {
            if ("google".equals(provider)) {
                GoogleHelper.login(activity, callback);
            } else if ("facebook".equals(provider)) {
                FacebookHelper.getInstance().login(activity, callback);
            } else if ("taptap".equals(provider)) {
                TapTapHelper.login(activity, callback);
            } else {
                // Any other name, including null, fails at once with an empty open id and message.
                callback.onResult(false, "", "");
            }
        }

        /** Opens the page that trades the provider's open id for the SDK's passport. */
        public void authLogin(Activity activity, String provider, String openid, String extra) {
            Intent intent = new Intent(activity, PnMainActivity.class);
            intent.putExtra("type", "requestLogin");
            intent.putExtra("provider", provider);
            intent.putExtra("openid", openid);
            intent.putExtra("extra", extra);
            activity.startActivity(intent);
        }
    }
}
