/*
 * Loads the url argument into the inherited web view and forwards each page start to
 * notifyPageStarted. Before loading, PnApplication.checkAntiAddiction decides whether the
 * inherited openedAddiction flag is set, and ActivityUtils.attachUrl receives this fragment and
 * the URL. The bridge is created with a third argument of true, as in ServiceFragment.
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
import sdk.application.PnApplication;
import app.util.ActivityUtils;
import app.util.Logger;

import com.pn.sdk.wrappWebview.JsApiBridge;

public class WebFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            Logger.error("PnSDK PnWebviewFragment ", "获取页面url失败，return");
            return;
        }

        String loadUrl = getArguments().getString("url");

        // The flag is only ever set here, never cleared in this class.
        if (PnApplication.checkAntiAddiction(loadUrl)) {
            openedAddiction = true;
            Logger.info("PnSDK PnWebviewFragment ", "AntiAddiction, mBaseFragment.openedAddiction = true!");
        }

        // Called before loadUrl, so it sees the URL before any page callback fires.
        ActivityUtils.attachUrl(this, loadUrl);
        Logger.info("PnSDK PnWebviewFragment ", "loadurl: " + loadUrl);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnWebviewFragment ", "webview, onPageStarted:  " + url);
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
        // Added in onCreateView so it is in place before onViewCreated loads the URL.
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this, true), "PnSDKNative");

        return view;
    }

    @Override
    public void onDestroy() {
        // Only delegates; the bridge is not released here, unlike in ServiceFragment.
        super.onDestroy();
    }
}
