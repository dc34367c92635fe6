/*
 * Shows the help page in a WebView, loading a configured help URL with the current language
 * appended as a query parameter. onCreate registers a message handler with the application
 * dispatcher, configures the WebView and calls refreshContent, which resets the title bar and
 * reloads. The refresh button and a dispatched message also lead to refreshContent. Cache and
 * cookies are cleared before every load and again on destroy.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

import java.util.Objects;

public class DzHelpActivity extends DzActivity {
    private WebView webView;

    private void clearWebCache() {
        if (webView != null)
            webView.clearCache(true);

        // Cookies are removed for all sites, not only the help page, and flush writes the removal
        // to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = findViewById(DialogViewRes.wv_agreement);
        WebSettings settings = webView.getSettings();
        // 禁用WebView的不安全功能
        settings.setAllowFileAccessFromFileURLs(false); // 禁止从文件URL访问
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁止普遍从文件URL访问
        settings.setAllowFileAccess(false); // 禁止文件访问
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 移除不必要的JavaScript接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient());
        // The initial scale is a percentage, so the page opens at 220% zoom.
        webView.setInitialScale(220);
    }

    // 收到应用分发的 4 号消息时重新加载页面
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 4) {
                refreshContent();
            }
        }
    };

    private void onRefreshClick(View sender) {
        refreshContent();
    }

    private void loadPage(String url) {
        webView.loadUrl(Objects.requireNonNull(url));
    }

    private void setupTitleOptions() {
        setTitle(AppStringRes.DzCommon_help);
        setOptionTextWithListener(ResourceUtils.getString(AppStringRes.DzCommon_refresh), this::onRefreshClick);
    }

    private void loadHelpUrl() {
        // Returns early when setupWebView has not run, so onCreate must call setupWebView before
        // refreshContent.
        if (webView == null)
            return;

        clearWebCache();
        String help_url = StringUtils.normalize(DzConfig.getString(AppStringRes.dz_help_url, ""));
        DzApplication.Language language = DzApplication.getStoredLanguage();
        // AUTO resolves to the system language. If no language results, the code falls back to en,
        // so a base of X gives X?language=en.
        if (language == DzApplication.Language.AUTO) {
            language = DzApplication.getSystemLanguage();
        }
        String url = help_url + "?language=" + (language != null ? language.code : "en");
        if (NetworkUtils.NetworkChecker.isNetworkConnected(this)) {
            // Loading is posted to the WebView's queue so it runs after pending UI work. When
            // offline, a toast is shown and nothing is loaded.
            webView.post(() -> loadPage(url));
        } else {
            ToastUtils.show(ResourceUtils.getString(AppStringRes.dzview_msg_not_open_network));
        }
    }

    @Override
    public void refreshContent() {
        setupTitleOptions();
        loadHelpUrl();
    }

    public static void start(Context startingActivity, ActivityListener listener) {
        showClass(DzHelpActivity.class, startingActivity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DialogLayoutRes.activity_agreement);
        DzApplication.dispatcher.addHandler(messageHandler);
        setupWebView();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops dispatched messages from reloading a destroyed page.
        DzApplication.dispatcher.removeHandler(messageHandler);
        clearWebCache();
    }

}
