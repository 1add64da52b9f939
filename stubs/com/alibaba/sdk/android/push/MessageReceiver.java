// Stand-in for Alibaba Cloud Push's MessageReceiver: the receiver that the push service's
// broadcasts reach; the project overrides none of its callbacks, so it records each push it gets
// as "AliPush.onReceive(action)".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import standin.Recorder;

public class MessageReceiver extends BroadcastReceiver {
    private static final List<String> ACTIONS = Arrays.asList(
            "com.alibaba.push2.action.NOTIFICATION_OPENED",
            "com.alibaba.push2.action.NOTIFICATION_REMOVED",
            "com.alibaba.sdk.android.push.RECEIVE");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTIONS.contains(intent.getAction())) {
            Recorder.record("AliPush", "onReceive", intent.getAction());
        }
    }
}
