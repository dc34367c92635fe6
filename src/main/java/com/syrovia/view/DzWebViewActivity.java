/*
 * Shows one of three agreement pages in a WebView, chosen by a static type that startAgreement
 * sets just before launching the activity. onCreate sets the title from that type and then sets up
 * the WebView. The WebView loads a URL picked by the type and, for the user agreement, by the
 * stored or system language. Cache and cookies are cleared when the page opens and again on
 * destroy.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

/**
 * 用于展示用户协议、隐私政策
 */
public class DzWebViewActivity extends DzActivity {

    // 1：用户协议，2：隐私政策，3：其它协议
    protected static int agreementType;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Type 3 reuses the user agreement title; unknown types keep the activity's default title.
        switch (agreementType) {
            case 1:
                setTitle(AppStringRes.dzview_agreement_user);
                break;
            case 2:
                setTitle(AppStringRes.DzCommon_privacy_policy);
                break;
            case 3:
                setTitle(AppStringRes.dzview_agreement_user);
                break;
            default:
                break;
        }
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebCache();
    }

    private void clearWebCache() {
        webView.clearCache(true);
        // CookieManager is process-wide, so this clears every cookie held by the app's WebViews,
        // not only this page's.
        CookieManager.getInstance().removeAllCookie();
    }

    private void initWebView() {
        webView = findViewById(R.id.wv_agreement);
        clearWebCache();
        WebSettings settings = webView.getSettings();
        // File URLs and file access are turned off while JavaScript stays on, and the three named
        // JavaScript interfaces are removed.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 添加WebViewClient，加载Url时使用本WebView
        webView.setWebViewClient(new WebViewClient());
        // Opens at 150 percent zoom.
        webView.setInitialScale(150);
        DzApplication.Language storedLanguage = DzApplication.getStoredLanguage();
        String url;
        switch (agreementType) {
            case 1:
                url = StringUtils.USER_AGREEMENT_URL;
                // The Chinese user agreement is chosen when the stored language is simplified or
                // traditional Chinese, or when it is AUTO and the system language is one of those;
                // anything else keeps the default URL.
                if (storedLanguage == DzApplication.Language.SIMPLIFIED_CHINESE
                        || storedLanguage == DzApplication.Language.TRADITIONAL_CHINESE) {
                    url = StringUtils.USER_AGREEMENT_URL_ZH;
                } else if (storedLanguage == DzApplication.Language.AUTO) {
                    DzApplication.Language systemLanguage = DzApplication.getSystemLanguage();
                    if (systemLanguage == DzApplication.Language.SIMPLIFIED_CHINESE
                            || systemLanguage == DzApplication.Language.TRADITIONAL_CHINESE) {
                        url = StringUtils.USER_AGREEMENT_URL_ZH;
                    }
                }
                break;
            case 2:
                url = StringUtils.PRIVACY_POLICY_URL;
                break;
            case 3:
                url = StringUtils.OTHER_AGREEMENT_URL;
                break;
            default:
                url = StringUtils.USER_AGREEMENT_URL;
                break;
        }
        // Without a connection the page stays blank and only a toast is shown; nothing reloads
        // when the network returns.
        if (NetworkUtils.NetworkChecker.isNetworkConnected(this)) {
            final String finalUrl = url;
            // Loading is posted through the WebView's message queue, so it runs on the UI thread
            // after the current work finishes.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalUrl);
                }
            });
        } else {
            ToastUtils.show(ResourceUtils.getString(AppStringRes.dzview_msg_not_open_network));
        }
    }

    public static void startAgreement(Context context, int type, ActivityListener listener) {
        // The type must be set before showClass starts the activity, and a later call overwrites
        // it for every instance created afterward.
        agreementType = type;
        showClass(DzWebViewActivity.class, context, listener);
    }
    public static void startUserAgreement(Context context, ActivityListener listener) {
        startAgreement(context, 1, listener);
    }
    public static void startPrivacyPolicy(Context context, ActivityListener listener) {
        startAgreement(context, 2, listener);
    }
}
