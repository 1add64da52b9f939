// Stand-in for Google Play services' GoogleSignInOptions: which account details sign-in asks for;
// the stand-in's sign-in screen always answers the id and, when it has one, the email.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** The default sign-in options. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /**
     * Every builder call here does nothing, while Play services' builder records the fields that
     * were requested.
     */
    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** Request the user id. */
        public Builder requestId() {
            return this;
        }

        /** Request the email address. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
