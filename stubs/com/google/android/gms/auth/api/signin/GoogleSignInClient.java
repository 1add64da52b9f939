// Stand-in for Google Play services' GoogleSignInClient: builds the sign-in Intent and signs out
// (the sign-out is recorded with standin.Recorder as GoogleSignIn.signOut()).
package com.google.android.gms.auth.api.signin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.Recorder;

public final class GoogleSignInClient {
    /** Class name of the sign-in screen, in the app's own package. */
    public static final String SIGN_IN_ACTIVITY =
            "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** The Intent that starts the sign-in screen. */
    public Intent getSignInIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), SIGN_IN_ACTIVITY));
        return intent;
    }

    /** Sign out. */
    public Task<Void> signOut() {
        // The sign-out is only recorded here, while Play services' client also clears the
        // signed-in account.
        Recorder.record("GoogleSignIn", "signOut");
        return Tasks.forResult(null);
    }
}
