/*
 * Keeps per-page state that the hosting code reads: the web view, the manager that shows the page,
 * whether the close button is hidden, and the last URL passed to notifyPageStarted, which decides
 * isExitPage.
 */
package app.webview;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.ResId;
import sdk.application.PnApplication;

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
        // With no activity attached only the flag is stored, and the button is not touched.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first, and the restart happens only when this page set openedAddiction.
        if (openedAddiction) {
            PnApplication.checkRestartAntiAddiction();
        }
    }
}
