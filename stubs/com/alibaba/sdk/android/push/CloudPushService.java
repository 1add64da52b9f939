// Stand-in for Alibaba Cloud Push's CloudPushService (obtained from PushServiceFactory).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    /** onFailed code: PushServiceFactory.init was not called. */
    String ERROR_NOT_INITIALIZED = "PUSH_NOT_INITIALIZED";
    /** onFailed code: the app key or app secret is empty. */
    String ERROR_NO_CREDENTIALS = "PUSH_NO_APP_KEY_OR_SECRET";

    /** onSuccess gets the device id (derived from the app key and package); failures onFailed. */
    void register(Context context, CommonCallback callback);

    void setNotificationSmallIcon(int iconId);
}
