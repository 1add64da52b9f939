/*
 * Adapts an Activity to ActivityLauncher, returning it as the Context and starting activities for
 * a result through it, so results come back to that Activity.
 */
package app.bridge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityBridge extends ActivityLauncher {

    private Activity activity;

    public ActivityBridge(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
