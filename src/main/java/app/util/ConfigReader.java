/*
 * getValue loads and parses the file on the first call that has an appContext, then answers every
 * later call from the cached object.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.application.PnApplication;

/**
 * Reads values from the asset pnsdk/config.json. The file is read once and cached; it does not
 * depend on PnApplication having parsed the config yet.
 */
public class ConfigReader {

    private static JSONObject config;

    /** The text value of key, or "" when absent or when the file or appContext is missing. */
    public static synchronized String getValue(String key) {
        if (config == null) {
            // Returning before caching means a call made too early does not stick, and a later
            // call retries the load.
            if (PnApplication.appContext == null) {
                return "";
            }
            try {
                config = new JSONObject(ActivityUtils.readAssetText("pnsdk/config.json"));
            } catch (JSONException e) {
                Logger.error("PnSDK ConfigReader", "config.json missing or invalid: " + e);
                // An empty object is cached after a failure, including an unreadable asset that
                // came back as "". The file is then read only once, and every key gives "".
                config = new JSONObject();
            }
        }
        if (key == null || config.isNull(key)) {
            return "";
        }
        return config.optString(key, "");
    }
}
