// Stand-in for Google Play services' GoogleSignIn: creates sign-in clients and reads the account
// from the sign-in screen's result Intent (EXTRA_ID, optional EXTRA_EMAIL). A result without an
// account id is a cancelled sign-in (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** String extra of the result Intent: the signed-in account's id. */
    public static final String EXTRA_ID = "id";
    /** String extra of the result Intent: the signed-in account's email (optional). */
    public static final String EXTRA_EMAIL = "email";
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored here, while Play services' client uses them to decide what
        // sign-in asks for.
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)));
    }
}
