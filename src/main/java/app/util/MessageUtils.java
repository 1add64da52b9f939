/*
 * Every path ends in showToast, which drops empty text and otherwise posts the toast to the main
 * looper, so callers on any thread can use it. The other two methods first turn a key into text.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import sdk.application.PnApplication;

/**
 * Shows short toasts on the main thread, optionally translated through ActivityUtils.getString.
 */
public class MessageUtils {

    /** Shows msg as a short toast; an empty message or a missing appContext shows nothing. */
    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg) || PnApplication.appContext == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PnApplication.appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessageTranslate(String key) {
        showToast(ActivityUtils.getString(key));
    }

    public static void sendMessage(String key, String code) {
        // The code becomes the single format argument; for example, template "Failed: %s" with
        // code "7" shows "Failed: 7".
        showToast(ActivityUtils.getLocalizedString(key, new String[]{code}));
    }
}
