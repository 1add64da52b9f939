// Stand-in for the Alipay SDK's PayTask. With no Alipay app the user never pays: payV2 answers
// "6001" (user cancelled) unless a test set the next status. payV2 is recorded as "Alipay".
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Recorder;

public class PayTask {
    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus of the next payV2 call only (null clears it). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Recorder.record("Alipay", "payV2", orderInfo);
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
        result.put("memo", memo(status));
        return result;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000": return "";
            case "8000": return "Payment is being processed";
            case "4000": return "Payment failed";
            case "5000": return "Duplicate request";
            case "6001": return "User cancelled";
            case "6002": return "Network error";
            default: return "Unknown result";
        }
    }

    /** A success result echoing the order: app_id, out_trade_no and total_amount from orderInfo. */
    private static String paidResult(String orderInfo) {
        Map<String, String> params = parseParams(orderInfo);
        JSONObject biz;
        try {
            biz = new JSONObject(params.containsKey("biz_content") ? params.get("biz_content") : "{}");
        } catch (JSONException e) {
            biz = new JSONObject();
        }
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", params.containsKey("app_id") ? params.get("app_id") : "");
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseParams(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        if (orderInfo == null) {
            return params;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
