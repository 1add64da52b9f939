/*
 * Loads the url argument and, after each page finishes, calls the page's PnSDKEntry with msg as a
 * quoted string and seconds as a string literal. onCreateView sets webView and registers the
 * JsApiBridge under PnSDKNative; onViewCreated loads the page and then installs the client from
 * injectWaitCallJs, which both notifies page starts and posts the JavaScript call.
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

import org.json.JSONObject;

public class WaitFragment extends BaseFragment {
    // Replaces the current client so the page receives msg and seconds once it has loaded; the new
    // client notifies page start as the replaced one did
    private void injectWaitCallJs(WebView webView, String msg, int seconds) {
        Logger.info("PnSDK PnWaitFragment ", "waitCallJs:msg:  " + msg + " seconds: " + seconds);
        // msg "hi" and seconds 5 give javascript:PnSDKEntry("hi",'5'); a missing msg becomes
        // "null" through String.valueOf, a missing seconds becomes 0.
        String jsMethodName = "javascript:PnSDKEntry(" + JSONObject.quote(String.valueOf(msg)) + ",'" + seconds + "')";
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnWaitFragment ", "wait, onPageStarted:  " + url);
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("PnSDK PnWaitFragment ", "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);
                // Runs on every page finish of this client, so a reload sends the call again.
                JsBridge.post(new JsCall(view, jsMethodName));
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            return;
        }

        String loadUrl = getArguments().getString("url");
        String msg = getArguments().getString("msg");
        // getInt yields 0 when seconds was not put in the arguments.
        int seconds = getArguments().getInt("seconds");

        Logger.info("PnSDK PnWaitFragment ", "msg:" + msg + " seconds: " + seconds);
        Logger.info("PnSDK PnWaitFragment ", "loadurl: " + loadUrl);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnWaitFragment ", "wait, onPageStarted:  " + url);
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.loadUrl(loadUrl);
        // This runs right after loadUrl and replaces the client set above before the load's
        // callbacks arrive. From then on only the client from injectWaitCallJs is attached, and it
        // notifies page start too.
        injectWaitCallJs(webView, msg, seconds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);

        webView = view.findViewById(ResId.pnWebview);
        // The interface must be added before loadUrl in onViewCreated for the loaded page to see
        // it.
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this), "PnSDKNative");

        return view;
    }
}
