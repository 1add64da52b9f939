// Stand-in for the Alipay SDK's PayTask. With no Alipay app the user never pays: payV2 answers
// "6001" (user cancelled) unless a test set the next status. payV2 is recorded as "Alipay".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.Recorder;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus of the next payV2 call only (null clears it). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Recorder.record("Alipay", "payV2", orderInfo);
        // Only resultStatus is set here; Alipay's result map also carries result and memo.
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextResultStatus == null ? "6001" : nextResultStatus);
            nextResultStatus = null;
        }
        return result;
    }
}
