/*
 * Turns Firebase Cloud Messaging traffic into local system notifications and keeps the latest
 * registration token. When a message with a notification payload arrives, onMessageReceived
 * optionally downloads its image with downloadBitmap, then showNotification builds and posts a
 * notification that opens the app's launch activity. getNotificationIcon picks the small icon from
 * manifest meta-data, or else from the launch activity's icon. The static notificationId counter
 * is shared by every call in the process, so each posted notification gets a fresh ID.
 */
package com.pn.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.Logger;
import app.util.PrefsUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PnFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both as the notification ID and as the PendingIntent request code, then incremented
     * after each notify, so a new notification is added beside earlier ones instead of replacing
     * them.
     */
    private static int notificationId = 0;

    /**
     * 获得Notification 默认的icon
     */
    private int getNotificationIcon(PackageManager packageManager, Intent intent) {
        // -1 means "no icon found"; it is also the default given to getInt, so a missing meta-data
        // key leaves it at -1.
        int notificationIcon = -1;
        try {
            // GET_META_DATA is needed here, otherwise ai.metaData is not filled in and the
            // manifest icon is never found.
            ApplicationInfo ai = packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData)
                //xml firebase默认AnddoidMainifest读取编译，名称也是固定的
                notificationIcon = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the icon of the activity that the launch intent resolves to.
        if (-1 == notificationIcon) {
            Logger.debug("PnSDK PnFirebaseMessagingService", "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            notificationIcon = resolveInfo.getIconResource();
            Logger.debug("PnSDK PnFirebaseMessagingService", "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return notificationIcon;
    }

    /**
     * bitmap may be null, for example when the message has no image or the download failed, and
     * the notification is then posted without a large icon.
     */
    private void showNotification(String notifyTitle, String body, Bitmap bitmap) {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
        // With CLEAR_TOP, if the launch activity is already in the task, the activities above it
        // are removed, so a tap returns to it rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so each notification's ID is its
        // request code and a tap on one leaves the others working.
        PendingIntent pendingIntent = PendingIntent.getActivity(this
                , notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        int notificationIcon = getNotificationIcon(packageManager, intent);
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel ID is kept apart from "pnPush", which NotificationHelper uses, so the two
        // sources show up as separate channels.
        String channelId = "pnsdk";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setLargeIcon(bitmap)//notification大图
                .setSmallIcon(notificationIcon)
                .setContentTitle(notifyTitle)//标题
                .setContentText(body)//主体
                .setAutoCancel(true)// click will remove it
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // android version has Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId /* ID of notification */, builder.build());
        notificationId++;
    }

    /**
     * Blocks until the image is fetched and decoded. Any exception is caught and logged, and the
     * method then returns null; decodeStream also returns null for data it cannot decode. The
     * stream is closed by try-with-resources before the finally block disconnects.
     */
    public Bitmap downloadBitmap(String urlStr) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Only messages that carry a notification payload are shown; data-only messages are logged and
     * then dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("PnSDK PnFirebaseMessagingService", "From: " + remoteMessage.getFrom());
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            String notifyTitle = remoteMessage.getNotification().getTitle();
            Uri uri = remoteMessage.getNotification().getImageUrl();
            Bitmap bitmap = null;
            if (uri != null) {
                String imageUrl = uri.toString();
                bitmap = downloadBitmap(imageUrl);
                Logger.debug("PnSDK PnFirebaseMessagingService", "Message Notification imageUrl:" + imageUrl);
            }
            Logger.debug("PnSDK PnFirebaseMessagingService", "Message Notification notifyTitle: " + notifyTitle + "  Body: " + body);
            showNotification(notifyTitle, body, bitmap);
        }


    }


    /**
     * Stores the new token under "firebaseToken", overwriting any earlier value, so other code can
     * read the current one from preferences.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug("PnSDK PnFirebaseMessagingService","Firebase token update: " + token);
        PrefsUtils.putString("firebaseToken", token);
    }
}
