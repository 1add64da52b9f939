/*
 * Loads the url argument into the inherited web view with a JsApiBridge registered as PnSDKNative,
 * and forwards each page start to notifyPageStarted. The msg and seconds arguments are only
 * logged; nothing is passed to the page. onCreateView must set webView before onViewCreated uses
 * it.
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

public class StoreReviewFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            return;
        }

        String loadUrl = getArguments().getString("url");
        String msg = getArguments().getString("msg");
        // getInt returns 0 when the key is absent.
        int seconds = getArguments().getInt("seconds");

        Logger.info("PnSDK PnStorereviewFragment ", "msg:" + msg + " seconds: " + seconds);
        Logger.info("PnSDK PnStorereviewFragment ", "loadurl: " + loadUrl);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnStorereviewFragment ", "storereview, onPageStarted:  " + url);
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }
        };

        // No onPageFinished override, so the page gets no PnSDKEntry call from this fragment.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(loadUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);

        webView = view.findViewById(ResId.pnWebview);
        // Added before onViewCreated loads the URL, so the first page can already reach
        // PnSDKNative.
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this), "PnSDKNative");

        return view;
    }
}
