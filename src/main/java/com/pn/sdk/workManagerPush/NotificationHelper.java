/*
 * Posts local notifications for scheduled work, using the application-wide context held in
 * PnApplication.appContext. sendNotification builds a notification on the "pnPush" channel that
 * opens the app's launch activity when tapped. getNotificationIcon takes the small icon from the
 * Firebase default-icon meta-data in the manifest, or else from the launch activity's icon. Every
 * call takes a fresh ID from the shared static counter.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import sdk.application.PnApplication;
import app.util.Logger;

public class NotificationHelper {

    /**
     * Starts at 1000 so these IDs stay apart from PnFirebaseMessagingService IDs, which start at
     * 0, until that counter reaches 1000. Incremented after every notify; each notification's ID is
     * also the request code of its one-shot PendingIntent.
     */
    private static int notificationId = 1000;

    /**
     * 获得Notification 默认的icon
     */
    private static int getNotificationIcon(PackageManager packageManager, Intent intent) {
        // -1 is the "not found" marker and also the default for getInt, so a missing meta-data key
        // leads to the launcher icon fallback.
        int notificationIcon = -1;
        try {
            // PnApplication.appContext must already be set before any call, since every step here
            // reads it.
            ApplicationInfo ai = packageManager.getApplicationInfo(PnApplication.appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData)
                //xml firebase默认AnddoidMainifest读取编译，名称也是固定的
                notificationIcon = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (-1 == notificationIcon) {
            Logger.debug("PnSDK NotificationHelper", "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            notificationIcon = resolveInfo.getIconResource();
            Logger.debug("PnSDK NotificationHelper", "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return notificationIcon;
    }

    /**
     * synchronized on the class, so two workers running at once cannot read the same
     * notificationId before either increments it. Unlike the Firebase path, no large icon is set.
     */
    public static synchronized void sendNotification(String title, String messageBody) {
        Logger.trace("PnSDK NotificationHelper", "**--sendNotification()--**");
        Logger.debug("PnSDK NotificationHelper", "title: " + title + " messageBody: " + messageBody);
        PackageManager packageManager = PnApplication.appContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(PnApplication.appContext.getPackageName());
        // CLEAR_TOP brings an existing launch activity to the front and removes any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(PnApplication.appContext
                , notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        int notificationIcon = getNotificationIcon(packageManager, intent);
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "pnPush";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PnApplication.appContext, channelId);

        builder.setSmallIcon(notificationIcon)
                .setContentTitle(title)//标题
                .setContentText(messageBody)//主体
                .setAutoCancel(true)// click will remove it
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) PnApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // android version has Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId /* ID of notification */, builder.build());
        // Incremented only after notify, so the next call gets a new ID and request code.
        notificationId++;
    }
}
