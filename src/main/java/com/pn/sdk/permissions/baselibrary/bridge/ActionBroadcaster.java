/*
 * Sends a broadcast whose action is built by PermissionBridge.buildAuthority from the context and
 * the given action; the receiver itself does nothing when a broadcast arrives.
 */
package com.pn.sdk.permissions.baselibrary.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bridge.permission.PermissionBridge;

class ActionBroadcaster extends BroadcastReceiver {

    public static void sendAction(Context context, String action) {
        context.sendBroadcast(new Intent(PermissionBridge.buildAuthority(context, action)));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
