/*
 * Parses the order JSON, checks whether WeChat is installed and reports that to the request's
 * installCallback. Only when WeChat is installed does it register the app id and send a PayReq
 * filled from the order's fields. Malformed JSON or a missing field is logged, and nothing further
 * happens.
 */
package app.sdk.core.wechat;

import app.sdk.core.pay.PayRequest;
import app.util.Logger;
import sdk.application.PnApplication;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a WeChat Pay request built from the order JSON the server made.
 */
public class WeChatPayer {
    public static void pay(String orderInfo, PayRequest request) {
        try {
            JSONObject order = new JSONObject(orderInfo);
            String appId = order.getString("appid");
            IWXAPI api = WXAPIFactory.createWXAPI(PnApplication.appContext, appId);
            boolean installed = api.isWXAppInstalled();
            // The request needs an installCallback, so it must come from the WeChat constructor.
            // The callback hears installed=true before the other fields are read, so a field
            // missing after this point leaves it told true while no request is sent.
            request.installCallback.onResult(installed);
            if (!installed) {
                return;
            }
            api.registerApp(appId);
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            Logger.debug("PnSDK WeChatPayer", "sendReq: " + api.sendReq(req));
        } catch (JSONException e) {
            Logger.error("PnSDK WeChatPayer", "bad order info: " + e);
        }
    }
}
