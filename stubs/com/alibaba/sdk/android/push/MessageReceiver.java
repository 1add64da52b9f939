// Stand-in for Alibaba Cloud Push's MessageReceiver: a broadcast receiver that hands a push
// (title and content extras) to onMessage or onNotification, recorded as "AliPush".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import standin.Recorder;

public class MessageReceiver extends BroadcastReceiver {
    /** Broadcast action of an in-app (data) message. */
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.standin.MESSAGE";
    /** Broadcast action of a notification. */
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.standin.NOTIFICATION";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            Recorder.record("AliPush", "onMessage", title, content);
            onMessage(context, title, content);
        } else if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            Recorder.record("AliPush", "onNotification", title, content);
            onNotification(context, title, content);
        }
    }

    protected void onMessage(Context context, String title, String content) {
    }

    protected void onNotification(Context context, String title, String summary) {
    }
}
