/*
 * Base class for main pages. The title bar hides the back icon, shows back text only when
 * isBackTextVisible is overridden to return true, and shows the app icon on the left unless the
 * title uses the iOS style. Back presses use a two-step exit: the first shows a toast and opens a
 * 2000 ms window, and a second press inside it cancels toasts and closes through the base class.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLog;
import com.syrovia.common.ToastUtils;

/**
 * 应用主页面的基类：隐藏返回图标，按两次返回键退出。
 */
public class DzMainActivity extends DzActivity {
    protected boolean exitPending = false;
    /**
     * Static and shared by all instances. It starts from configuration and is overwritten by
     * isIosTitle each time a title bar is set up.
     */
    protected static boolean preferIosStyle = DzConfig.getBoolean(AppStringRes.dzview_prefer_iosstyle);

    /**
     * 用来设置返回的文本是否显示，默认是不显示的，需要显示的，自己重写这个方法
     *
     * @return 是否显示返回文本
     */
    public boolean isBackTextVisible() {
        return false;
    }

    @Override
    public boolean isMainPage() {
        super.isMainPage();
        return true;
    }

    @Override
    protected void initTitleBar(Bundle savedInstanceState) {
        super.initTitleBar(savedInstanceState);
        View backIcon = ViewUtils.findView(this, DialogViewRes.title_backicon);
        if (backIcon != null) {
            backIcon.setVisibility(View.GONE);
        }
        View backTextView = ViewUtils.findView(this, DialogViewRes.title_backtext);
        if (backTextView != null) {
            if (!isBackTextVisible()) {
                backTextView.setVisibility(View.GONE);
            } else {
                backTextView.setVisibility(View.VISIBLE);
            }
        }
        preferIosStyle = isIosTitle();
        if (!preferIosStyle) {
            setLeftIcon(ViewDrawableRes.app_icon);
        }
    }

    @Override
    public void backPressedOrFinish() {
        if (!exitPending) {
            exitPending = true;
            String appName = ResourceUtils.getString(AppStringRes.app_name);
            final Toast backToast = ToastUtils.makeToast(
                    this,
                    ResourceUtils.formatString(AppStringRes.dzview_back_quit_toast, appName),
                    Toast.LENGTH_LONG);
            ToastUtils.showToast(backToast, this);
            // After 2000 ms the pending flag clears and the hint toast is cancelled, so a later
            // press starts over.
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                    if (backToast != null)
                        backToast.cancel();
                }
            }, 2000);
        } else {
            ToastUtils.cancelAll();
            super.backPressedOrFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Toasts are cancelled before the page goes away so the exit hint does not outlive it.
        ToastUtils.cancelAll();
        DzLog.handlerHelper.sendWhat(2);
        super.onDestroy();
    }
}
