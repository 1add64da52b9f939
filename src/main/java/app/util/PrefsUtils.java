/*
 * One SharedPreferences handle is cached statically and opened lazily by prefs(), so callers need
 * not call init first. Writers go through put, which picks the typed editor call from the value's
 * class. Readers go through get, which returns whatever type was stored, and getString turns that
 * into text, so an int 5 reads back as "5".
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import sdk.application.PnApplication;

/**
 * Key-value storage in the "pnsdk" SharedPreferences file of PnApplication.appContext. Every
 * call is a no-op (or returns the default) while appContext is null.
 */
public class PrefsUtils {

    private static final String FILE_NAME = "pnsdk";

    private static SharedPreferences prefs;

    /** Opens the preferences file of the current appContext; later calls open it lazily if this was not called. */
    public static synchronized void init() {
        // Leaves prefs null when appContext is missing, so each later call retries until the
        // context appears.
        if (PnApplication.appContext != null) {
            prefs = PnApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            init();
        }
        return prefs;
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /** The stored value as text (whatever its type), else def. */
    public static String getString(String key, String def) {
        Object value = get(key, null);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Stores String, Boolean, Integer, Long and Float natively and any other value as its
     * toString(); a null (or JSONObject.NULL) value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // JSONObject.NULL is treated like null, so storing a JSON null removes the key instead of
        // saving the text "null".
        if (value == null || value == JSONObject.NULL) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double and other types are stored as text; for example, 1.5d is saved as "1.5" and
            // reads back as a String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // right afterwards sees the new value.
        editor.apply();
    }

    /** The stored value of any type, else def. */
    public static Object get(String key, Object def) {
        SharedPreferences sp = prefs();
        if (sp == null || key == null) {
            return def;
        }
        // Reading through getAll avoids choosing a typed getter, which throws ClassCastException
        // when the stored type differs.
        Object value = sp.getAll().get(key);
        return value == null ? def : value;
    }
}
