/*
 * Saves the code under "billingResponseCode", replacing the previous one on each call, so only the
 * latest code is kept.
 */
package app.billing;

import app.util.PrefsUtils;

/**
 * Keeps the response code of the latest purchase update in the preferences.
 */
class BillingCodeRecorder {
    static void record(int code) {
        PrefsUtils.put("billingResponseCode", code);
    }
}
