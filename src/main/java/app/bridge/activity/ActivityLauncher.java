package app.bridge.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity for a result.
 */
public abstract class ActivityLauncher {

    public abstract Context getContext();


    /**
     * requestCode identifies this request when its result comes back.
     */
    public abstract void startForResult(Intent intent, int requestCode);
}
