/*
 * Stores the fcmEnabled preference as true; nothing here turns it off.
 */
package com.pn.sdk.firebase;

import app.util.PrefsUtils;

/**
 * Switches push on when a page asks for it; params reports the flag as fcmenabled.
 */
public class FcmManager {
    public static void start() {
        PrefsUtils.put("fcmEnabled", true);
    }
}
