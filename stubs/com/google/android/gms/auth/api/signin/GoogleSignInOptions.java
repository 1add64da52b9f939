// Stand-in for Google Play services' GoogleSignInOptions: which account details sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** The default sign-in options. */
    public static final GoogleSignInOptions r = new GoogleSignInOptions(false, false);

    final boolean requestId;
    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
        }

        /** Request the user id. */
        public Builder b() {
            requestId = true;
            return this;
        }

        /** Request the email address. */
        public Builder c() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail);
        }
    }
}
