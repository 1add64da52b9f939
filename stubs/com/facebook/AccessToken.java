// Stand-in for the Facebook Android SDK's AccessToken: a user id with an expiry time, plus the
// process-wide current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String userId, long expiresAtMillis) {
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // Kept in memory only; Facebook's SDK also caches it and broadcasts the change.
        current = token;
    }

    /** Whether the token has expired. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }
}
