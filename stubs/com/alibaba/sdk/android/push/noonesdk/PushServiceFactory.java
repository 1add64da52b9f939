// Stand-in for Alibaba Cloud Push's PushServiceFactory: holds the config and the push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.nio.charset.Charset;
import java.util.UUID;

import standin.Recorder;

public class PushServiceFactory {
    private static PushInitConfig config;
    private static final CloudPushService SERVICE = new Service();

    private PushServiceFactory() {
    }

    public static void init(PushInitConfig initConfig) {
        config = initConfig;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class Service implements CloudPushService {
        @Override
        public void register(Context context, CommonCallback callback) {
            PushInitConfig current = config;
            Recorder.record("AliPush", "register", current == null ? null : current.appKey);
            if (current == null) {
                callback.onFailed(ERROR_NOT_INITIALIZED, "PushServiceFactory.init was not called");
            } else if (TextUtils.isEmpty(current.appKey) || TextUtils.isEmpty(current.appSecret)) {
                callback.onFailed(ERROR_NO_CREDENTIALS, "appKey and appSecret must both be set");
            } else {
                // The device id is worked out locally from the app key and package name, so it is
                // the same on every run; the real service gets it from the push server.
                String seed = current.appKey + ":" + context.getPackageName();
                String deviceId = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")))
                        .toString().replace("-", "");
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
            Recorder.record("AliPush", "setNotificationSmallIcon", iconId);
        }
    }
}
