// Stand-in for the Facebook Android SDK's LoginManager: starts the provider's login screen and
// turns the result Intent it hands back into a login outcome. RESULT_OK with EXTRA_USER_ID is a
// successful login for that user, RESULT_CANCELED is a cancel, anything else is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
    /** Class name of the login screen, in the app's own package. */
    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";
    /** String extra of the result Intent: the id of the user who logged in. */
    public static final String EXTRA_USER_ID = "user_id";

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return handleResult(resultCode, data, callback);
                    }
                });
    }

    /** Log in: starts the login screen for a result. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions argument is ignored here, unlike the Facebook SDK, which sends the
        // requested permissions with the login request.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), LOGIN_ACTIVITY));
        activity.startActivityForResult(intent,
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /** Log out: clears the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static boolean handleResult(int resultCode, Intent data,
                                        FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId)) {
            callback.onError(new FacebookException(
                    "Login failed: result code " + resultCode + ", user id " + userId));
            return true;
        }
        // Here the token is built from the user id with a fixed 60-day expiry (5,184,000,000 ms),
        // while the SDK takes the token and its expiry from the login result.
        AccessToken token = new AccessToken(userId,
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId));
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
