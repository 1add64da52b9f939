/*
 * Loads the url argument into the inherited web view and, after each page finishes, passes the
 * provider, openid and extra arguments to the page's PnSDKEntry function as one JSON object.
 * onCreateView must run first: it inflates the layout, sets the webView field and registers a
 * JsApiBridge under the name PnSDKNative, which onViewCreated then configures and loads. Each page
 * start is forwarded to notifyPageStarted.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ResId;
import app.ResLayout;
import app.util.Logger;

import com.pn.sdk.wrappWebview.JsApiBridge;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCall;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no client is set and nothing is loaded, so the web view stays blank.
        if (getArguments() == null) {
            return;
        }

        String loadUrl = getArguments().getString("url");
        String provider = getArguments().getString("provider");
        String openid = getArguments().getString("openid");
        String extra = getArguments().getString("extra");

        Logger.info("PnSDK PnRequestLoginFragment ", "loadurl: " + loadUrl + " provider: " + provider + " openId: " + openid + " extra: " + extra);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("PnSDK PnRequestLoginFragment ", "onPageFinished：url: " + url);

                // JSONObject.put with a null value removes the key, so a missing argument is left
                // out of the object rather than sent as null.
                JSONObject data = new JSONObject();
                // If building the JSON fails, param stays empty and the page receives PnSDKEntry()
                // with no argument.
                String param = "";
                try {
                    data.put("provider", provider);
                    data.put("openid", openid);
                    data.put("extra", extra);
                    param = data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is spliced in as an object literal: provider "p" and openid "1"
                // give javascript:PnSDKEntry({"provider":"p","openid":"1"}). This repeats on every
                // page finish, including reloads and redirects.
                String jsMethodName = "javascript:PnSDKEntry(" + param + ")";
                Logger.trace("PnSDK PnRequestLoginFragment ", "requestLogin>>jsMethodName: " + jsMethodName);
                JsBridge.post(new JsCall(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnRequestLoginFragment ", "requestLogin, onPageStarted:  " + url);
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.loadUrl(loadUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);

        webView = view.findViewById(ResId.pnWebview);
        // A JavaScript interface is seen only by pages loaded after it is added, so this must
        // happen before loadUrl in onViewCreated.
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this), "PnSDKNative");

        return view;
    }
}
