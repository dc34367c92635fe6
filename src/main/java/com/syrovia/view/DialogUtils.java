/*
 * Builds, shows and restyles AlertDialogs through static helpers. The create methods get a builder
 * from createDialogBuilder, add buttons and pass the dialog to showDialogWithCountdown. That
 * method shows the dialog, turns a cancel into a negative-button click, can start a countdown and
 * applies the iOS styling. Button helpers look buttons up by DialogInterface index and return
 * quietly when the dialog or button is absent. Separate builders make a non-cancelable loading
 * Dialog with a rotating image, and a progress dialog wrapped in ProgressHandle.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.StringUtils;

/**
 * 对话框及其他UI交互控件的帮助类
 */
@SuppressLint("DefaultLocale")
public abstract class DialogUtils {

  /**
   * Does nothing on click, for buttons that only need to close the dialog, since AlertDialog
   * buttons dismiss it after their listener runs.
   */
  public static OnClickListener noOpListener = new OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  };

  /**
   * iOS风格下，将标题与消息居中并调整各按钮文字颜色（仅在AlertDialog中有效）
   */
  public static void styleDialog(AlertDialog dialog) {
    if (dialog == null) {
      return;
    }

    // Leaves the dialog unchanged unless DzActivity.isIosTitleBar is true for its context.
    boolean isIosTitleBar = DzActivity.isIosTitleBar(dialog.getContext());
    if (!isIosTitleBar) {
      return;
    }

    Resources r = dialog.getContext().getResources();

    // 调整内容布局
    {
      // Looks up the platform's own title and message ids by name; a view the lookup doesn't find
      // is skipped.
      TextView alertTitle = dialog.findViewById(r.getIdentifier("alertTitle", "id", "android"));
      if (alertTitle != null) {
        alertTitle.setGravity(Gravity.CENTER);
      }

      TextView message = dialog.findViewById(r.getIdentifier("message", "id", "android"));
      if (message != null) {
        message.setGravity(Gravity.CENTER);
      }
    }

    // 调整各按钮样式
    Button btn;

    // Only visible buttons are recolored. setButtonVisible calls this again whenever it shows a
    // button, so a button made visible later still gets its color.
    if (((btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)) != null) && (btn.getVisibility() == View.VISIBLE)) {
      btn.setTextColor(r.getColor(ColorRes.iOS_negativeButtonColor));
    }

    if (((btn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)) != null) && (btn.getVisibility() == View.VISIBLE)) {
      btn.setTextColor(r.getColor(ColorRes.DZ_BLACK_COLOR));
    }

    if (((btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)) != null) && (btn.getVisibility() == View.VISIBLE)) {
      btn.setTextColor(r.getColor(ColorRes.iOS_positiveButtonColor));
    }
  }

  /**
   * 新建对话框构建者对象
   */
  public static AlertDialog.Builder createDialogBuilder(Context context, Object title, Object message) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    String str = ResourceUtils.asString(title);
    // A title that ResourceUtils.asString turns into null falls back to the app-name string.
    if (str == null) {
      builder.setTitle(AppStringRes.app_name);
    } else {
      builder.setTitle(str);
    }

    str = ResourceUtils.asString(message);
    // Tests the raw message argument: null gives an empty message, and anything else gives its
    // converted string.
    if (message == null) {
      builder.setMessage("");
    } else {
      builder.setMessage(str);
    }

    return builder;
  }

  /**
   * 模拟点击窗口上的按钮
   */
  static boolean clickButton(AlertDialog dialog, int which) {
    if (dialog == null) {
      return false;
    }

    View v = dialog.getButton(which);
    if (v == null || v.getVisibility() != View.VISIBLE) {
      return false;
    }

    v.performClick();
    return true;
  }

  /**
   * 计时器功能，窗口显示自动倒计时，支持函数 {@link  #createCloseDialog createCloseDialog}
   * 函数 {@link  #createConfirmDialog createConfirmDialog}
   */
  static class CountdownRunnable implements Runnable {
    /**
     * The button's own label, captured on the first run so each tick formats from it rather than
     * from text already holding a count.
     */
    CharSequence pendingText;
    final Button button;
    int secondsLeft;

    public CountdownRunnable(Button button, int secondsLeft) {
      this.button = button;
      this.secondsLeft = secondsLeft;
    }

    @Override
    public void run() {
      long delay;
      // Not reposted here, so the chain ends with this click.
      if (secondsLeft < 0) {
        if (button != null) {
          button.performClick();
        }
        return;
      }

      if (button == null) {
        return;
      }

      if (pendingText == null) {
        pendingText = button.getText();
        if (pendingText == null) {
          pendingText = "";
        }
      }

      String str = StringUtils.format(button.getContext(), AppStringRes.DzCommon_autoCommit_format, pendingText, secondsLeft);
      button.setText(str);

      if (--secondsLeft < 0) {
        delay = 100;
      } else {
        delay = 1000;
      }
      button.postDelayed(this, delay);
    }
  }

  /**
   * 设置定时器
   */
  public static void startCountdown(AlertDialog dialog, int which, int secondsLeft) {
    // Zero or below means no countdown; showDialog relies on this by passing 0.
    if (secondsLeft <= 0) {
      return;
    }

    if (dialog == null) {
      return;
    }

    Button button = dialog.getButton(which);
    if (button == null || button.getVisibility() != View.VISIBLE) {
      return;
    }

    // Posted rather than run directly, so the first label change happens on a later pass of the
    // button's message queue.
    button.post(new CountdownRunnable(button, secondsLeft));
  }

  /**
   * 设置按钮文字
   */
  public static void setButtonText(AlertDialog dialog, int which, Object text) {
    updateButton(dialog, which, text, null, null);
  }

  // 给当前窗口上的按钮设置提示内容及点击监听
  public static void setButtonTextWithListener(AlertDialog dialog, int which, Object text, OnClickListener listener) {
    updateButton(dialog, which, text, null, listener);
  }

  // 根据按钮索引更新按钮的文字与监听，文字均为空时隐藏按钮
  public static void updateButton(AlertDialog dialog, int which, Object text, Object checked, OnClickListener listener) {
    if (dialog == null) {
      return;
    }

    Button button = dialog.getButton(which);
    if (button == null) {
      return;
    }

    // The listener is installed with an empty label first, so the text set just after replaces
    // that label.
    if (listener != null) {
      dialog.setButton(which, "", listener);
    }

    // When both text and checked are null, the button is hidden and its text cleared; otherwise it
    // is shown with the new text.
    if (!(text == null && checked == null)) {
      ViewUtils.setTexts(button, text, checked);
      setButtonVisible(dialog, which, true);

    } else {
      setButtonVisible(dialog, which, false);
      ViewUtils.setText(button, null);
    }
  }

  // 显示窗口且没有计时器
  public static AlertDialog showDialog(AlertDialog dialog) {
    return showDialogWithCountdown(dialog, 0, 0);
  }

  /**
   * 显示对话框，同时开启计时器，
   */
  public static AlertDialog showDialogWithCountdown(AlertDialog dialog, int which, int secondsLeft) {
    if (dialog == null) {
      return null;
    }

    // Shown before the button work below, because AlertDialog.getButton returns buttons only once
    // the dialog has been shown.
    dialog.show();
    // Any cancel, by back key or by an outside touch when that is enabled, becomes a click on the
    // negative button, so that button's listener also handles cancel. Nothing is clicked when that
    // button is absent or hidden.
    dialog.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (dialog instanceof AlertDialog) {
          clickButton((AlertDialog) dialog, DialogInterface.BUTTON_NEGATIVE);
        }
      }
    });

    startCountdown(dialog, which, secondsLeft);
    styleDialog(dialog);

    return dialog;
  }

  /**
   * 新建关闭按钮的窗口 带计时器
   */
  public static AlertDialog createCloseDialog(Context context, Object title, Object message,
                                              int secondsLeft, OnClickListener listener) {
    AlertDialog.Builder builder = createDialogBuilder(context, title, message);
    builder.setCancelable(true);
    builder.setNegativeButton(AppStringRes.str_close, listener);

    AlertDialog dialog = builder.create();
    // Outside touches cancel only when a countdown was requested: 5 gives true and 0 gives false.
    dialog.setCanceledOnTouchOutside(secondsLeft > 0);
    return showDialogWithCountdown(dialog, DialogInterface.BUTTON_NEGATIVE, secondsLeft);
  }

  /**
   * 仅有一个关闭按钮的窗口
   */
  public static AlertDialog createSimpleDialog(Context context, Object title, Object message, OnClickListener listener) {
    // Zero seconds, so no countdown and no cancelling by outside touch.
    return createCloseDialog(context, title, message, 0, listener);
  }

  public static void setButtonVisible(AlertDialog dialog, int which, boolean visible) {
    if (dialog == null) {
      return;
    }

    Button button = dialog.getButton(which);
    if (button == null) {
      return;
    }

    if (visible) {
      button.setVisibility(View.VISIBLE);
      styleDialog(dialog);
    } else {
      button.setVisibility(View.GONE);
    }

    // Asks for a new layout pass so the button bar re-measures after the visibility change.
    button.requestLayout();
  }

  /**
   * 创建等待对话框
   * @return Dialog
   */
  public static Dialog createLoadingDialog(Context context, Object message) {
    // 1、获取窗口布局视图，并初始化子控件
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent; a null result makes the method return null.
    View v = inflater.inflate(DialogLayoutRes.layout_dialog_loading, null);
    if (v == null) {
      return null;
    }

    // Only this dialog_view child, not the inflated root v, becomes the dialog content below.
    LinearLayout linearLayout = v.findViewById(DialogViewRes.dialog_view);
    ImageView rotateImage = v.findViewById(DialogViewRes.dialog_rotate_img);
    TextView tvConent = v.findViewById(DialogViewRes.dialog_tip_conent);

    // 2、初始化旋转动画对象
    Animation animation = AnimationUtils.loadAnimation(context, AnimRes.dialog_loading_anim);

    // 4、启动旋转动画和消息提示控件
    if (rotateImage != null) {
      rotateImage.startAnimation(animation);
    }

    if (tvConent != null) {
      tvConent.setText(ResourceUtils.asString(message));
    }

    // 5、配置等待对话框
    Dialog loadingDialog = new Dialog(context, StyleRes.loading_dialog);
    // Not cancelable, so the caller must dismiss the loading dialog itself.
    loadingDialog.setCancelable(false);
    loadingDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    return loadingDialog;
  }

  /**
   * 带确认与取消按钮的对话框
   */
  public static AlertDialog createConfirmDialog(Context context, Object title, Object message, int defWhich, int secondsLeft, OnClickListener listenerOK, OnClickListener listenerCancel) {
    // listenerCancel runs for both the cancel button and any dialog cancel; defWhich picks the
    // button the countdown clicks.
    AlertDialog.Builder builder = createDialogBuilder(context, title, message);
    builder.setCancelable(true);
    builder.setNegativeButton(AppStringRes.DzCommon_cancel, listenerCancel);
    builder.setPositiveButton(AppStringRes.DzCommon_confirm, listenerOK);

    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(secondsLeft > 0);
    return showDialogWithCountdown(dialog, defWhich, secondsLeft);
  }

  /**
   * 默认按钮为确认、不带计时器的确认对话框
   */
  public static AlertDialog createDefaultConfirmDialog(Context context, Object title, Object message, OnClickListener listenerOK, OnClickListener listenerCancel) {
    // -1 is DialogInterface.BUTTON_POSITIVE, but with zero seconds no countdown starts, so the
    // index has no effect.
    return createConfirmDialog(context, title, message, -1, 0, listenerOK, listenerCancel);
  }

  /**
   * 进度对话框，实时刷新进度
   */
  public static class ProgressHandle {
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextView hintView;

    public ProgressHandle(AlertDialog dialog, ProgressBar progressBar, TextView hintView) {
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.hintView = hintView;
    }

    /**
     * Takes the value unchanged: 42 sets the bar to 42 and the hint to "42%". The value is not
     * clamped to any range.
     */
    public void setProgress(int i) {
      if (hintView != null) {
        hintView.setText(i + "%");
      }

      if (progressBar != null) {
        progressBar.setProgress(i);
      }
    }
  }

  public static ProgressHandle createProgressDialog(Context context, Object title, Object message, Object negetiveHint, OnClickListener listenerCancel) {
    AlertDialog.Builder builder = createDialogBuilder(context, title, message);
    builder.setCancelable(true);
    // The negative label comes from ResourceUtils.asString of the hint argument, and its listener
    // also runs on back-key cancel, through showDialog.
    builder.setNegativeButton(ResourceUtils.asString(negetiveHint), listenerCancel);

    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(DialogLayoutRes.layout_progressbar, null);

    ProgressBar progressBar = v.findViewById(DialogViewRes.dzview_progressbar);
    TextView tvProgress = v.findViewById(DialogViewRes.dzview_progresshint);
    builder.setView(v);

    AlertDialog progressDialog = builder.create();
    // Outside touches are ignored, but setCancelable(true) above still lets the back key cancel.
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog = showDialog(progressDialog);
    if (progressDialog == null) {
      return null;
    }

    ProgressHandle ph = new ProgressHandle(progressDialog, progressBar, tvProgress);
    // Starts at 0 so the hint reads "0%" as soon as the dialog appears.
    ph.setProgress(0);
    return ph;
  }


}
