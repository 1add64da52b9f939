/*
 * Full-screen container that shows one web-page fragment, chosen from the launching intent's
 * "type" extra. Each show method builds a Bundle holding a page url, usually a bundled asset page,
 * plus selected intent extras, and hands it to a new SingleFragmentManager over fragmentContainer.
 * A type-less intent whose data URI uses the pnsdk scheme restarts the app and may broadcast a
 * payment request. Back presses pass through BackHandlerHelper, then handleBackPress, then the
 * default handler. A passport broadcast receiver is replaced on every onResume and unregistered in
 * onDestroy, and activity results go to the Google and Facebook helpers.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ResId;
import app.ResLayout;
import app.sdk.core.SdkManager;
import app.util.ActivityUtils;
import app.util.Logger;
import app.analytics.DataHelper;
import app.analytics.FacebookHelper;
import app.analytics.GoogleHelper;
import app.backpress.BackHandlerHelper;
import app.webview.AppReviewFragment;
import app.webview.BaseFragment;
import app.webview.DeliveryFragment;
import app.webview.LoginFragment;
import app.webview.MainFragment;
import app.webview.NavigateFragment;
import app.webview.ServiceFragment;
import app.webview.SingleFragmentManager;
import app.webview.StoreReviewFragment;
import app.webview.WaitFragment;
import app.webview.WebFragment;
import com.pn.sdk.wrappWebview.JsBridge;
import sdk.application.PnApplication;

import java.util.List;

/**
 * activity as a container  <br>
 * one fragment for one page, one webView in one fragment<br>
 * fragment  manager by SingleFragmentManager<br>
 */

public class PnMainActivity extends FullscreenActivity {


    /**
     * Receiver that is currently registered; null until the first onResume, replaced by
     * registerPassportReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver passportReceiver;
    Button backButton;
    Button closeButton;
    /**
     * Set in onCreate from ResId.frameLayout; every show method hands it to a
     * SingleFragmentManager, so it must be found before any of them runs.
     */
    FrameLayout fragmentContainer;


    private void showAppReviewFragment() {
        Logger.info("PnSDK PnMainActivity", "initAppReviewFragment()");

        Bundle bundle = new Bundle();
        // Same storereview.html page as showStoreReviewFragment, but hosted in AppReviewFragment
        // and given srvid, nickname, version and extra from the intent; an absent extra is stored
        // as a null entry.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/storereview.html");
        bundle.putString("srvid", getIntent().getStringExtra("srvid"));
        bundle.putString("nickname", getIntent().getStringExtra("nickname"));
        bundle.putString("version", getIntent().getStringExtra("version"));
        bundle.putString("extra", getIntent().getStringExtra("extra"));

        // A fresh SingleFragmentManager is built on each call, and every show method passes the
        // same false flag.
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(AppReviewFragment.class, bundle, false);
    }


    //从assets文件夹里加载 main.html
    private void showMainFragment() {
        Bundle bundle = new Bundle();
        // Takes no intent extras; onCreate shows this page when no other route applies.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/main.html");
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(MainFragment.class, bundle, false);
    }

    private void showNavigateFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/navigate.html");
        // onCreate sends both userCenter and bugReport here, so the forwarded type is the only
        // bundle value that tells them apart.
        bundle.putString("type", getIntent().getStringExtra("type"));
        bundle.putString("srvid", getIntent().getStringExtra("srvid"));
        bundle.putString("nickname", getIntent().getStringExtra("nickname"));
        bundle.putString("version", getIntent().getStringExtra("version"));
        bundle.putString("extra", getIntent().getStringExtra("extra"));

        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(NavigateFragment.class, bundle, false);
    }


    /**
     * 创建和展示DeliveryFragment
     */
    private void showDeliveryFragment() {
        Bundle bundle = new Bundle();
        // Payment route: product, srvid, nonce and extra are copied from the launching intent.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/delivery.html");
        bundle.putString("product", getIntent().getStringExtra("product"));
        bundle.putString("srvid", getIntent().getStringExtra("srvid"));
        bundle.putString("nonce", getIntent().getStringExtra("nonce"));
        bundle.putString("extra", getIntent().getStringExtra("extra"));


        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(DeliveryFragment.class, bundle, false);
    }


    private void showOpenServiceFragment() {
        Bundle bundle = new Bundle();
        // Uses the same navigate.html as showNavigateFragment, but inside ServiceFragment and with
        // type, name and extra.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/navigate.html");
        bundle.putString("type", getIntent().getStringExtra("type"));
        bundle.putString("name", getIntent().getStringExtra("name"));
        bundle.putString("extra", getIntent().getStringExtra("extra"));

        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(ServiceFragment.class, bundle, false);
    }

    private void showStoreReviewFragment() {
        Bundle bundle = new Bundle();
        // Unlike showAppReviewFragment on the same page, no intent extras are passed.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/storereview.html");

        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(StoreReviewFragment.class, bundle, false);
    }


    /**
     * Cancel only logs and lets the dialog close; OK finishes this activity and then calls
     * ActivityUtils.exitProcess.
     */
    private void showQuitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ActivityUtils.getString("QUIT_CONFIRM_CONTENT"));
        builder.setNegativeButton(ActivityUtils.getString("CANCEL"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("PnSDK PnMainActivity", "不退出游戏");
            }
        });
        builder.setPositiveButton(ActivityUtils.getString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //游戏退出
                finish();
                ActivityUtils.exitProcess(PnMainActivity.this);
            }
        });
        builder.create().show();
    }

    //从最后一个BaseFragment的canGoBack部分开始
    private boolean handleBackPress() {
        // Returns true only when the quit dialog was shown or the web view went back and still has
        // history; otherwise false, so onBackPressed goes on to super.onBackPressed. The fragment
        // examined is the last one in getFragments().
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            Fragment currentFragmet = fragmentList.get(fragmentList.size() - 1);
            if (currentFragmet != null && currentFragmet.isAdded() && currentFragmet instanceof BaseFragment) {
                //返回到WaitFragment后,显示退出提示框
                if (TextUtils.equals(currentFragmet.getClass().getName(), WaitFragment.class.getName())) {
                    showQuitConfirm();
                    return true;
                }

                Logger.debug("PnSDK PnMainActivity", "onKeyDown: currentFragmet: " + currentFragmet.getClass().getName());
                //主界面需要显示退出提示框
                if (TextUtils.equals(currentFragmet.getClass().getName(), MainFragment.class.getName())) {
                    if (((BaseFragment) currentFragmet).isExitPage()) {
                        showQuitConfirm();
                        return true;
                    }
                }

                //其他退出页面也显示退出提示框
                if (((BaseFragment) currentFragmet).isExitPage()) {
                    showQuitConfirm();
                    return true;
                }


                //否则返回键交给webView处理
                WebView pnWebView = ((BaseFragment) currentFragmet).getWebView();
                // After goBack, history is checked again: if it can still go back, the press is
                // consumed; if not, the activity finishes but false is still returned, so the
                // default handler also runs.
                if (pnWebView.canGoBack()) {
                    Logger.debug("PnSDK PnMainActivity", "pnWebView canGoBackOrForward(-1): " + pnWebView.canGoBackOrForward(-1));
                    pnWebView.goBack();
                    Logger.debug("PnSDK PnMainActivity", "pnWebView canGoBackOrForward(-1): " + pnWebView.canGoBackOrForward(-1));
                    if (pnWebView.canGoBackOrForward(-1)) {
                        return true;
                    }
                    Logger.debug("PnSDK PnMainActivity", "pnWebView can not GoBack -1 , finish! ");
                    finish();
                } else {
                    Logger.debug("PnSDK PnMainActivity", "pnWebView can not GoBack!");
                    // With no web history, the activity finishes only when one back-stack entry or
                    // one fragment remains; otherwise returning false lets super.onBackPressed pop
                    // the fragment back stack.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 1 || fragmentList.size() == 1) {
                        Logger.debug("PnSDK PnMainActivity", "pnWebView can not GoBack , last one fragment,finish!");
                        finish();
                    }
                }
            }

            //有时候点击的过程中Fragment并不在堆栈中
            if (!(currentFragmet instanceof BaseFragment) && !currentFragmet.isAdded()) {
                currentFragmet.getActivity().finish();
            }
        }
        return false;
    }

    private void showOpenUrlFragment() {
        Logger.info("PnSDK PnMainActivity", "openUrlFragment");
        // The url comes straight from the openUrl extra with no asset fallback, so it is null when
        // the extra is absent.
        String url = getIntent().getStringExtra("openUrl");
        Logger.info("PnSDK PnMainActivity", "openUrlFragment , openUrl: " + url);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(WebFragment.class, bundle, false);
    }

    private void parseDeepLinkAction(String uriStr) {
        Logger.info("PnSDK PnMainActivity", "**--parseAction()--**");
        if (TextUtils.isEmpty(uriStr)) {
            Logger.debug("PnSDK PnMainActivity", "parseAction,uriStr is empty,return");
            return;
        }
        // This substring test looks at the whole string, not just the query, so either parameter
        // can still be null after parsing.
        if (!uriStr.contains("action") || !uriStr.contains("productIdentifier")) {
            Logger.debug("PnSDK PnMainActivity", "parseAction,uriStr not contains action or productIdentifier,return");
            return;
        }
        Uri uri = Uri.parse(uriStr);
        String action = uri.getQueryParameter("action");
        String productIdentifier = uri.getQueryParameter("productIdentifier");
        Logger.debug("PnSDK PnMainActivity", "parseAction: action= " + action + " productIdentifier: " + productIdentifier);

        if (TextUtils.equals(action, "purchaseIntent")) {
            Logger.info("PnSDK PnMainActivity", "sendBroadcast ACTION_REQUEST_PAYMENT");
            Intent intent = new Intent("PnSDKRequestPaymentNotification");
            intent.putExtra("productid", productIdentifier);
            // Sent through the application context, which outlives this activity that onCreate
            // closes with finishAffinity right after this call.
            PnApplication.appContext.sendBroadcast(intent);
        } else {
            Logger.debug("PnSDK PnMainActivity", "action !equals  purchaseIntent");
        }

    }


    /**
     * The filter matches only PnSDKPassportNotification, so the receiver sees no other broadcasts.
     */
    private void registerPassportReceiver(BroadcastReceiver broadcastReceiver) {
        Logger.debug("PnSDK PnMainActivity", "registBroadcast.");
        // a receiver from an earlier onResume would otherwise stay registered
        if (passportReceiver != null) {
            unregisterReceiver(passportReceiver);
        }
        passportReceiver = broadcastReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKPassportNotification");
        registerReceiver(passportReceiver, intentFilter);

    }

    private void showLoginFragment() {
        Logger.info("PnSDK PnMainActivity", "requestLoginFragment");
        Bundle bundle = new Bundle();
        // Login route: provider, openid and extra are forwarded alongside the provider page.
        bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/android_provider.html");
        bundle.putString("provider", getIntent().getStringExtra("provider"));
        bundle.putString("openid", getIntent().getStringExtra("openid"));
        bundle.putString("extra", getIntent().getStringExtra("extra"));

        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(fragmentContainer, getSupportFragmentManager());
        singleFragmentManager.showFragment(LoginFragment.class, bundle, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both helpers, whatever its requestCode.
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back button in onCreate also calls this method, so taps and hardware back take the
        // same three-step path.
        if (BackHandlerHelper.handleActivityBack(this)) {
            //Fragment处理了返回事件
            return;
        }

        if (handleBackPress()) {
            //BaseFragment处理了返回事件
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen window flags were already applied inside super.onCreate, and the layout must
        // be set before the findViewById calls below.
        setContentView(ResLayout.pn_activity_main);

        fragmentContainer = findViewById(ResId.frameLayout);
        RelativeLayout btnLayout = findViewById(ResId.btnLayout);

        backButton = findViewById(ResId.backBtn);
        closeButton = findViewById(ResId.closeBtn);
        // Either button may be missing from the layout; then no listener is attached and the rest
        // of onCreate is unaffected.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("PnSDK PnMainActivity", "点击返回按钮");
                    onBackPressed();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close work runs as a Runnable handed to JsBridge.post rather than
                    // directly in the click handler.
                    JsBridge.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current fragment is whichever one occupies the frameLayout
                            // container; anything that is not a BaseFragment is ignored.
                            Fragment curFragment = getSupportFragmentManager().findFragmentById(ResId.frameLayout);
                            if (curFragment == null) {
                                Logger.error("PnSDK PnMainActivity", "curFragment is null , return!");
                                return;
                            }
                            if (!(curFragment instanceof BaseFragment)) {
                                Logger.error("PnSDK PnMainActivity", "curFragment is not BaseFragment , return!");
                                return;
                            }

                            BaseFragment curBaseFragment = (BaseFragment) curFragment;
                            Logger.info("PnSDK PnMainActivity", "closeBtn , close start...");
                            SingleFragmentManager singleFragmentManager = curBaseFragment.getSingleFragmentManager();
                            if (singleFragmentManager != null) {
                                Logger.debug("PnSDK PnMainActivity", "closeBtn , 关闭 Fragment: " + curBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                                // The fragment is removed through its own SingleFragmentManager;
                                // for example, 1 fragment becomes 0, which triggers
                                // finishActivity, while 2 becomes 1 and the activity stays open.
                                singleFragmentManager.removeFragment(curBaseFragment);
                                Logger.debug("PnSDK PnMainActivity", "closeBtn , after, fragments num:" + singleFragmentManager.getFragmentNum());

                                if (singleFragmentManager.getFragmentNum() == 0) {
                                    Logger.info("PnSDK PnMainActivity", "closeBtn , close 关闭页面");
                                    singleFragmentManager.finishActivity();
                                }
                            }
                            Logger.debug("PnSDK PnMainActivity", "closeBtn , close end.");
                        }
                    });
                }
            });
        }

        Intent intent = getIntent();

        // Each known type shows one fragment and returns early, so showMainFragment is skipped; an
        // unknown or missing type falls through to the data URI check.
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if (TextUtils.equals(type, "payment")) {
                showDeliveryFragment();
                return;
            } else if (TextUtils.equals(type, "userCenter") || TextUtils.equals(type, "bugReport")) {
                showNavigateFragment();
                return;
            } else if (TextUtils.equals(type, "openService")) {
                showOpenServiceFragment();
                return;
            } else if (TextUtils.equals(type, "storereview")) {
                showStoreReviewFragment();
                return;
            } else if (TextUtils.equals(type, "appreview")) {
                showAppReviewFragment();
                return;
            } else if (TextUtils.equals(type, "requestLogin")) {
                showLoginFragment();
                return;
            } else if (TextUtils.equals(type, "openUrl")) {
                showOpenUrlFragment();
                return;
            } else {
                String dataString = intent.getDataString();
                Logger.debug("PnSDK PnMainActivity", "--dataString--: " + dataString);
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    Logger.debug("PnSDK PnMainActivity", "--scheme--: " + scheme);
                    Logger.debug("PnSDK PnMainActivity", "--host--: " + host);
                    // A pnsdk deep link starts the app's launch intent, passes the URI to
                    // parseDeepLinkAction, then calls finishAffinity to close this task's
                    // activities without showing any fragment.
                    if (TextUtils.equals(scheme, "pnsdk")) {
                        Logger.debug("PnSDK PnMainActivity", "start launchIntent by deeplink!");
                        PackageManager packageManager = getPackageManager();
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
                        startActivity(launchIntent);
                        parseDeepLinkAction(uri.toString());
                        finishAffinity();
                        return;
                    }
                }
            }
        }

        // Reached when the intent is null, or when the type is unmatched and there is no data URI
        // or its scheme is not pnsdk.
        showMainFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only if onResume ran at least once.
        if (passportReceiver != null) {
            Logger.debug("PnSDK PnMainActivity", "unregisterReceiver mBroadcastReceiver");
            unregisterReceiver(passportReceiver);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and none is unregistered on pause, so one stays
        // active while paused until the next resume or onDestroy.
        registerPassportReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                    // DataHelper.onSignIn is skipped while SdkManager.getInstance() returns null.
                    if (SdkManager.getInstance() != null) {
                        DataHelper.onSignIn(PnMainActivity.this);
                    }
                }
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
