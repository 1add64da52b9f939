// Stand-in for the Facebook Android SDK's CallbackManagerImpl: keeps one result handler per
// request code and passes each activity result to the handler for its code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the Login and Share codes exist here; the Facebook SDK's enum has more request codes after
 * these two.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** The request codes the SDK's own screens are started with. */
    public enum RequestCodeOffset {
        Login(0),
        Share(1);

        private static final int BASE = 64206;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return BASE + offset;
        }
    }

    /** Handles the result of one of the SDK's screens. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** Registers the handler for a request code, replacing any earlier one. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        // An unregistered request code gives false here, while the SDK's class then tries a
        // handler registered statically for that code.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
