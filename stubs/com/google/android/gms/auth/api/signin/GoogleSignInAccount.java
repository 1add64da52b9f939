// Stand-in for Google Play services' GoogleSignInAccount: the signed-in user's id and email.
package com.google.android.gms.auth.api.signin;

/**
 * Unlike Play services' class, this one carries only an id and an email.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;

    public GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    /** The user id. */
    public String getId() {
        return id;
    }

    /** The email address, or null. */
    public String getEmail() {
        return email;
    }
}
