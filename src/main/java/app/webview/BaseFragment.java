package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.ResId;
import app.ResLayout;
import app.util.Logger;
import sdk.application.PnApplication;

import com.pn.sdk.wrappWebview.JsApiBridge;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK page: a fragment holding one web view, shown by a SingleFragmentManager.
 */
public class BaseFragment extends Fragment {
    protected WebView webView;
    /** Set when this page paused the anti-addiction check; onDestroy then lets it restart. */
    public boolean openedAddiction;
    private SingleFragmentManager singleFragmentManager;
    private boolean closeHidden;
    private String currentUrl;

    public WebView getWebView() {
        return webView;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return singleFragmentManager;
    }

    public void setSingleManager(SingleFragmentManager manager) {
        singleFragmentManager = manager;
    }

    public boolean isHiddenClose() {
        return closeHidden;
    }

    /** Also hides or shows the activity's close button. */
    public void setCloseHidden(boolean hidden) {
        closeHidden = hidden;
        View closeButton = getActivity() == null ? null : getActivity().findViewById(ResId.closeBtn);
        if (closeButton != null) {
            closeButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void notifyPageStarted(String url) {
        currentUrl = url;
    }

    /** The main page is where back asks whether to quit. */
    public boolean isExitPage() {
        return currentUrl != null && "main.html".equals(Uri.parse(currentUrl).getLastPathSegment());
    }

    /** Inflates the page's web view and binds the bridge to it as PnSDKNative. */
    View createPage(LayoutInflater inflater, boolean billing) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);
        webView = view.findViewById(ResId.pnWebview);
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this, billing), "PnSDKNative");
        return view;
    }

    /**
     * Loads the "url" argument; after each finished load the page's PnSDKEntry gets the other
     * arguments as one JSON object.
     */
    void loadPageWithEntry() {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JSONObject data = new JSONObject();
                try {
                    for (String key : args.keySet()) {
                        if (!"url".equals(key)) {
                            data.put(key, args.get(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String script = "javascript:PnSDKEntry(" + data + ")";
                Logger.debug("PnSDK BaseFragment", "onPageFinished: " + script);
                JsBridge.post(new JsCall(view, script));
            }
        });
        webView.loadUrl(args.getString("url"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (openedAddiction) {
            PnApplication.checkRestartAntiAddiction();
        }
    }
}
