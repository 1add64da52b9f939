/*
 * Both operations move to the activity's UI thread with runOnUiThread, which runs the work at once
 * when already on that thread and otherwise queues it. Reads hand their text back through Callback
 * instead of returning it.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the primary clip on the activity's main thread.
 */
public class ClipboardUtils {

    public interface Callback {
        void onResult(String text);
    }

    /** Delivers the primary clip's text, or "", to callback on the main thread. */
    public static void getText(final Activity activity, final Callback callback) {
        // A missing activity or callback drops the request silently, and nothing is called back.
        if (activity == null || callback == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays "" for a missing service, an empty clip or any exception, so callback
                // always receives a value.
                String text = "";
                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = cm == null ? null : cm.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        // coerceToText turns a first item that is not text, such as a URI or an
                        // intent, into text; only item 0 is read.
                        CharSequence cs = clip.getItemAt(0).coerceToText(activity);
                        text = cs == null ? "" : cs.toString();
                    }
                } catch (Exception e) {
                    Logger.error("PnSDK ClipboardUtils", "getText failed: " + e);
                }
                callback.onResult(text);
            }
        });
    }

    public static void setText(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", text));
                }
            }
        });
    }
}
