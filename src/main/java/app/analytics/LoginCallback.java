/*
 * Callback through which the provider helpers and LoginHandler report a sign-in.
 */
package app.analytics;

/**
 * Result of one sign-in: the provider's open id on success, and a message to show when not empty.
 */
public interface LoginCallback {
    void onResult(boolean success, String openid, String errMsg);
}
