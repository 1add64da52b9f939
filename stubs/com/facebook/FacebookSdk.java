// Stand-in for the Facebook Android SDK's FacebookSdk: reports the SDK version and whether the
// SDK is initialised (the real SDK initialises itself at app start, so this is always true).
package com.facebook;

public final class FacebookSdk {
    public static final String VERSION = "9.0.0";

    private FacebookSdk() {
    }

    /** The SDK version string. */
    public static String getSdkVersion() {
        return VERSION;
    }

    /** Whether the SDK is initialised. */
    public static boolean isInitialized() {
        return true;
    }
}
