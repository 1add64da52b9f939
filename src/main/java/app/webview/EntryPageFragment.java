/*
 * Loads the URL from the fragment's arguments into a WebView whose bridge is bound as PnSDKNative.
 * After every finished load it calls the page's PnSDKEntry with all the other arguments as one
 * JSON object. Subclasses choose only whether that bridge runs billing, through withBilling, which
 * onCreateView reads once per view. onViewCreated relies on onCreateView having already filled the
 * webView field.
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

/**
 * A page that PnMainActivity opens with its own extras: after each finished load the page's
 * PnSDKEntry gets every argument but "url" as one JSON object.
 */
abstract class EntryPageFragment extends BaseFragment {
    /** Whether the page's bridge also runs Google Play billing. */
    boolean withBilling() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);
        webView = view.findViewById(ResId.pnWebview);
        // Bound before any URL is loaded, so the first page can already call PnSDKNative.
        webView.addJavascriptInterface(new JsApiBridge(getActivity(), this, withBilling()), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments no client is set and nothing loads, so the view stays blank.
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
                    // The arguments are read again on every finish, so a reload in the same view
                    // gets the entry call too.
                    for (String key : args.keySet()) {
                        if (!"url".equals(key)) {
                            data.put(key, args.get(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String script = "javascript:PnSDKEntry(" + data + ")";
                Logger.debug("PnSDK EntryPageFragment", "onPageFinished: " + script);
                // Posted, so loadUrl runs on the main thread.
                JsBridge.post(new JsCall(view, script));
            }
        });
        webView.loadUrl(args.getString("url"));
    }
}
