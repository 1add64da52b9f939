package com.pn.sdk.ali.cloud;

import com.alibaba.sdk.android.push.MessageReceiver;

/**
 * 继承MessageReceiver。
 */
public class PnAliCloudMessageReceiver extends MessageReceiver {

}
