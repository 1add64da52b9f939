/*
 * Hosts a service web page: it loads the url argument and, after each page finishes, calls
 * PnSDKEntry with the type argument as a quoted string and a JSON object built from name plus the
 * flattened extra JSON. It also serves file inputs on the page: onShowFileChooser stores the
 * WebView's callback and starts an image chooser with request code 10000, and onActivityResult
 * routes the picked URIs back through handleUriResult. The JsApiBridge is kept in a field, created
 * with a true flag, and dropped in onDestroy.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ResId;
import app.ResLayout;
import app.util.Logger;

import com.pn.sdk.wrappWebview.JsApiBridge;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCall;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {
    /**
     * Used by onActivityResult only when no array callback is pending; cleared after its one
     * delivery.
     */
    private ValueCallback<Uri> uriCallback;
    /**
     * Pending callback from onShowFileChooser, held until the chooser returns and set to null once
     * answered, so each request gets exactly one value.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    private JsApiBridge bridge;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleUriResult(int requestCode, int resultCode, Intent intent) {
        // Ignores other request codes and the case where no chooser request is pending.
        if (requestCode != 10000 || uriArrayCallback == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{ Uri.parse(dataString) };
            }
        }
        // The WebView expects a value for each request it handed over, so the callback is answered
        // here even when results is null.
        uriArrayCallback.onReceiveValue(results);
        uriArrayCallback = null;
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered; 10000 is the request code that onActivityResult and
        // handleUriResult check.
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() == null) {
            Logger.error("PnSDK PnServiceFragment ", "获取支付参数失败，return");
            return;
        }

        String loadUrl = getArguments().getString("url");
        String type = getArguments().getString("type");
        String name = getArguments().getString("name");
        String extra = getArguments().getString("extra");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("PnSDK PnServiceFragment ", "onPageFinished：url: " + url);

                JSONObject data = new JSONObject();
                // If name or extra fails to serialize or parse, params stays empty and the call
                // text has nothing after the comma; entries added before the failure are not sent.
                String params = "";
                try {
                    data.put("name", name);

                    // Entries of the extra JSON are copied flat into the payload
                    if (!TextUtils.isEmpty(extra)) {
                        JSONObject jsonObject = new JSONObject(extra);

                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // getString turns non-string values into text, so {"n":1} arrives as
                            // "n":"1"; an extra key named name overwrites the name argument.
                            String value = jsonObject.getString(key);
                            data.put(key, value);
                            Logger.info("PnSDK PnServiceFragment ", "extra key: " + key + " value: " + value);
                        }
                    }

                    params = data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // quote makes type a JavaScript string literal, and String.valueOf turns a missing
                // type into "null": type "pay" and name "n" give
                // javascript:PnSDKEntry("pay",{"name":"n"}).
                String jsMethodName = "javascript:PnSDKEntry(" + JSONObject.quote(String.valueOf(type)) + "," + params + ")";
                Logger.info("PnSDK PnServiceFragment ", type + ">>jsMethodName: " + jsMethodName);
                JsBridge.post(new JsCall(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("PnSDK PnServiceFragment ", "serviceFragment, onPageStarted:  " + url);
                notifyPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }
        };

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Replaces any earlier pending callback; returning true tells the WebView this
                // fragment will answer through filePathCallback.
                uriArrayCallback = filePathCallback;
                ServiceFragment.this.openFileChooser();

                return true;
            }
        });

        webView.loadUrl(loadUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("PnSDK PnServiceFragment ", "onActivityResult");
        if (requestCode != 10000) {
            return;
        }

        if (uriCallback == null && uriArrayCallback == null) {
            return;
        }

        Uri result = null;
        // Only the single-URI path uses this value; the array path rereads the intent in
        // handleUriResult.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }

        // The array callback takes precedence; if both are set, uriCallback is left pending.
        if (uriArrayCallback != null) {
            handleUriResult(requestCode, resultCode, intent);
        } else if (uriCallback != null) {
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.pn_webview_layout, null);

        webView = view.findViewById(ResId.pnWebview);
        // Kept in a field so onDestroy can drop the reference; the web view itself still holds the
        // bridge it was given.
        bridge = new JsApiBridge(getActivity(), this, true);
        webView.addJavascriptInterface(bridge, "PnSDKNative");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bridge = null;
    }
}
