/*
 * Shows a modal agreement prompt sized to 85% of the display width and 60% of its height, and
 * reports the user's choice through AgreementListener. The prompt text is the supplied agreement
 * string, or a default built from string resources when that string is empty. Tapping the
 * agreement or privacy link opens its URL in an external browser when openExternally is set.
 * Otherwise the URL opens in a second dialog that hosts a WebView. The agreement URL switches to a
 * Chinese variant when the stored language, or the system language in AUTO mode, is simplified or
 * traditional Chinese.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.common.BrowserLauncher;
import com.syrovia.common.DrawableRes;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStringIds;
import com.syrovia.common.LayoutRes;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ViewRes;

import java.util.Objects;

/**
 * 隐私协议窗口
 */
public class AgreementDialog {
  /**
   * Called from the prompt's cancel and agree views, after the prompt has been dismissed.
   */
  public interface AgreementListener {
    void onDisagree();

    void onAgree();
  }
  /**
   * Hosts both the prompt and the web-page dialog, and supplies the display size used to size the
   * prompt.
   */
  private Activity activity;
  /**
   * Assigned only in show and replaced on each call, so dismiss has nothing to close before the
   * first show.
   */
  private AlertDialog dialog;
  private AgreementListener listener;
  /**
   * When StringUtils.isEmpty reports it empty, show falls back to the default text from string
   * resources.
   */
  private String agreement;
  /**
   * Read on every link tap and applies to both the agreement link and the privacy link.
   */
  private boolean openExternally;

  /**
   * Only stores the arguments; no views or dialogs exist until show is called.
   */
  public AgreementDialog(Activity activity, String agreement, boolean openExternally, AgreementListener listener) {
    this.activity = activity;
    this.agreement = agreement;
    this.openExternally = openExternally;
    this.listener = listener;
  }

  /**
   * Resolved on each tap, so a language change made while the prompt is open is still used.
   * Example: stored AUTO with system TRADITIONAL_CHINESE gives USER_AGREEMENT_URL_ZH, while any
   * non-Chinese language keeps USER_AGREEMENT_URL.
   */
  private String getAgreementUrl() {
    String agreementUrl = StringUtils.USER_AGREEMENT_URL;
    DzApplication.Language language = DzApplication.getStoredLanguage();
    // 自动模式下按系统语言选择
    if (language == DzApplication.Language.AUTO) {
      language = DzApplication.getSystemLanguage();
    }
    if (language == DzApplication.Language.SIMPLIFIED_CHINESE
        || language == DzApplication.Language.TRADITIONAL_CHINESE) {
      agreementUrl = StringUtils.USER_AGREEMENT_URL_ZH;
    }
    return agreementUrl;
  }

  /**
   * Unlike the agreement URL, this one is the same for every language.
   */
  private String getPrivacyUrl() {
    return StringUtils.PRIVACY_POLICY_URL;
  }

  /**
   * 初始化WebView
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView(final WebView webView, final String url) {
    // A layout without the webview id leaves the page dialog blank instead of failing.
    if (webView == null) {
      return;
    }
    // Page scripts are enabled below, so file URL and file access are turned off beforehand to
    // keep those scripts from reaching local files.
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setJavaScriptEnabled(true);
    // Removes these named JavaScript interfaces, if present, so page scripts cannot call into
    // them.
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    // A plain WebViewClient keeps followed links inside this WebView instead of handing them to
    // another app.
    webView.setWebViewClient(new WebViewClient());
    webView.setInitialScale(120); // 设置缩放级别为120%
    // Loading is deferred to the view's message queue, so a null url throws NullPointerException
    // there later, not in this call.
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.loadUrl(Objects.requireNonNull(url));
      }
    });
  }

  /**
   * Does nothing before show has run, or when the prompt is already closed.
   */
  public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public void show() {
    dialog = new AlertDialog.Builder(activity).create();
    // Not cancelable, so the back key cannot close the prompt; only the cancel and agree views do.
    dialog.setCancelable(false);
    // Shown first so the AlertDialog has built its own content; the custom layout set on the
    // window afterwards replaces it.
    dialog.show();
    Window window = dialog.getWindow();
    if (null != window) {
      window.setContentView(LayoutRes.layout_dialog_agreement);
      window.setBackgroundDrawableResource(DrawableRes.shape_dialog_agreement);
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Example: a 1080×1920 display gives a 918×1152 window, since the int casts drop the
      // fractions.
      Display display = activity.getWindowManager().getDefaultDisplay();
      Point point = new Point();
      display.getSize(point);
      int width = point.x, height = point.y;
      layoutParams.width = (int)(width * 0.85);
      layoutParams.height = (int)(height * 0.6);
      window.setAttributes(layoutParams);
      window.setGravity(Gravity.CENTER);

      // Each lookup may return null when the layout lacks that id; every null view is skipped
      // below.
      TextView tvContent = window.findViewById(ViewRes.tv_content);
      TextView tvCancel = window.findViewById(ViewRes.tv_cancel);
      TextView tvAgree = window.findViewById(ViewRes.tv_agree);
      TextView tvAgreement = window.findViewById(ViewRes.tv_agreement);
      TextView tvPrivacy = window.findViewById(ViewRes.tv_privacy);

      // The default text joins three resource strings, and only the first is formatted with the
      // app name.
      String content = (!StringUtils.isEmpty(agreement)) ? agreement :
          ResourceUtils.formatString(DzCommonStringIds.DzCommon_splash_agreement_content1, ResourceUtils.getString(DzCommonStringIds.app_name)) + ResourceUtils.getString(DzCommonStringIds.DzCommon_splash_agreement_content2) + ResourceUtils.getString(DzCommonStringIds.DzCommon_splash_agreement_content3);
      if (tvContent != null) {
        tvContent.setText(content);
      }
      if (tvAgreement != null) {
        tvAgreement.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (openExternally) {
              BrowserLauncher.openUrl(activity, getAgreementUrl());
            } else {
              // Opens a separate dialog on top; the prompt stays open underneath.
              showWebPage(getAgreementUrl());
            }
          }
        });
      }
      if (tvPrivacy != null) {
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (openExternally) {
              BrowserLauncher.openUrl(activity, getPrivacyUrl());
            } else {
              showWebPage(getPrivacyUrl());
            }
          }
        });
      }
      if (tvCancel != null) {
        tvCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Closes the prompt before the listener runs, so the listener sees it already gone.
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
            listener.onDisagree();
          }
        });
      }
      if (tvAgree != null) {
        tvAgree.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The isShowing check avoids a second dismiss when the dialog has already been closed
            // elsewhere.
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
            listener.onAgree();
          }
        });
      }

    }
  }
  /**
   * Each call builds a new non-cancelable dialog; closing it returns to the agreement prompt
   * without calling the listener.
   */
  public void showWebPage(String url) {
    final AlertDialog webDialog = new AlertDialog.Builder(activity).create();
    webDialog.show();
    webDialog.setCancelable(false);
    Window window = webDialog.getWindow();
    if (null != window) {
      // The content is set after show for the same reason as in show: the AlertDialog's own layout
      // would otherwise replace it.
      window.setContentView(LayoutRes.layout_dialog_web);
      window.setGravity(Gravity.CENTER);
      WebView webView = window.findViewById(ViewRes.webview);
      setupWebView(webView, url);
      TextView tvAgree = window.findViewById(ViewRes.tv_agree);
      tvAgree.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          webDialog.dismiss();
        }
      });
    }
  }
}
