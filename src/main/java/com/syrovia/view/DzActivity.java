package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Base screen of the app. A screen started through {@link #showClass} or {@link #showIntent}
 * receives the caller's {@link ActivityListener}, reports results to it and tells it about its
 * lifecycle. It also drives the title bar (back icon, title text, option buttons) of layouts that
 * include one.
 */
public class DzActivity extends CmActivity {

    /**
     * The caller's side of a started screen. Every hook does nothing unless overridden.
     */
    public static class ActivityListener {
        /** The screen reports a result. */
        public void onOk(Activity activity, Object data) {
        }

        /** The screen reports that it was cancelled. */
        public void onCancel(Activity activity) {
        }

        /** The screen has finished and control returns to the caller. */
        protected void onReturn() {
        }

        protected void onPause2() {
        }

        protected void onStop2() {
        }

        /** The screen's onCreate is done, its content and title bar are set up. */
        public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        }

        public void onResume2(DzActivity activity) {
        }

        public void onDestroy2(DzActivity activity) {
        }

        /**
         * A layout id the screen may use instead of its own; 0 or less keeps the screen's layout.
         */
        public int getResultCodeHint() {
            return 0;
        }
    }

    /**
     * A listener that is itself the content of a screen (a page) and passes the screen's results
     * on to the listener of whoever opened it.
     */
    public static class DelegatingListener extends ActivityListener {
        protected final ActivityListener wrapped;

        public DelegatingListener(ActivityListener wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void onOk(Activity activity, Object data) {
            if (wrapped != null) wrapped.onOk(activity, data);
        }

        @Override
        public void onCancel(Activity activity) {
            if (wrapped != null) wrapped.onCancel(activity);
        }
    }

    private static final String EXTRA_LISTENER = "com.syrovia.view.DzActivity.listener";
    /** Listeners waiting for the screen they were started with, by the key in the Intent. */
    private static final Map<Integer, ActivityListener> pendingListeners = new HashMap<>();
    private static int listenerSequence = 0;

    /** The listener handed over by the caller, or null. */
    protected ActivityListener listener;
    /** Handlers registered on DzApplication.dispatcher for as long as this screen exists. */
    protected Handler[] handlers;

    public static void showClass(Class<?> activityClass, Context context, ActivityListener listener) {
        showIntent(new Intent(context, activityClass), context, listener);
    }

    /**
     * Starts the screen and hands it the listener, which it reads before its own onCreate code
     * runs.
     */
    public static void showIntent(Intent intent, Context context, ActivityListener listener) {
        if (listener != null) {
            synchronized (pendingListeners) {
                int key = ++listenerSequence;
                pendingListeners.put(key, listener);
                intent.putExtra(EXTRA_LISTENER, key);
            }
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the title bars and dialogs shown for this context use the iOS style.
     */
    public static boolean isIosTitleBar(Context context) {
        while (!(context instanceof DzActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof DzActivity) return ((DzActivity) context).isIosTitle();
        return DzConfig.getBoolean(R.string.dzview_prefer_iosstyle);
    }

    public boolean isIosTitle() {
        return DzConfig.getBoolean(R.string.dzview_prefer_iosstyle);
    }

    /** The main page has no back button in its title bar. */
    public boolean isMainPage() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int key = getIntent().getIntExtra(EXTRA_LISTENER, 0);
        if (key != 0) {
            synchronized (pendingListeners) {
                listener = pendingListeners.get(key);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initTitleBar(savedInstanceState);
        if (handlers != null) {
            for (Handler handler : handlers) DzApplication.dispatcher.addHandler(handler);
        }
        if (listener != null) listener.onPostCreate2(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null) listener.onResume2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listener != null) listener.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) listener.onStop2();
    }

    @Override
    protected void onDestroy() {
        if (handlers != null) {
            for (Handler handler : handlers) DzApplication.dispatcher.removeHandler(handler);
        }
        if (listener != null) {
            listener.onDestroy2(this);
            if (isFinishing()) listener.onReturn();
        }
        if (isFinishing()) {
            synchronized (pendingListeners) {
                pendingListeners.remove(getIntent().getIntExtra(EXTRA_LISTENER, 0));
            }
        }
        super.onDestroy();
    }

    /**
     * Wires the title bar of the content: the back icon and back text go back, the option buttons
     * call the onTitleOption*Click hooks. A main page shows no back icon. An option listener the
     * screen set in its onCreate (setOptionTextWithListener) is kept.
     */
    protected void initTitleBar(Bundle savedInstanceState) {
        View backIcon = findViewById(R.id.title_backicon);
        if (backIcon != null) {
            backIcon.setVisibility(isMainPage() ? View.GONE : View.VISIBLE);
            if (!isMainPage()) backIcon.setOnClickListener(v -> backPressedOrFinish());
        }
        View backText = findViewById(R.id.title_backtext);
        if (backText != null && !isMainPage()) backText.setOnClickListener(v -> backPressedOrFinish());
        View option = findViewById(R.id.title_option);
        if (option != null && !option.hasOnClickListeners()) option.setOnClickListener(this::onTitleOptionClick);
        View option2 = findViewById(R.id.title_option2);
        if (option2 != null) option2.setOnClickListener(this::onTitleOption2Click);
        View option3 = findViewById(R.id.title_option3);
        if (option3 != null) option3.setOnClickListener(this::onTitleOption3Click);
    }

    /** Activity.setTitle ends here; the title bar shows the new title. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = findViewById(R.id.title_mainname);
        if (titleView != null) titleView.setText(title);
    }

    /** The root of this screen's content, which holds the title bar. */
    public View getTitleBarView() {
        return ViewUtils.getContentView(this);
    }

    /** A view inside the title bar, or null when the content has no title bar. */
    public View findTitleView(int id) {
        View titleBar = findViewById(R.id.title_main);
        return titleBar == null ? null : titleBar.findViewById(id);
    }

    /** Shows the drawable in the left (back) icon of the title bar. */
    public void setLeftIcon(int drawableRes) {
        ImageView icon = findViewById(R.id.title_backicon);
        if (icon != null) {
            icon.setImageResource(drawableRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleTypeface(Typeface typeface) {
        TextView titleView = findViewById(R.id.title_mainname);
        if (titleView != null) titleView.setTypeface(typeface);
    }

    /**
     * Shows the text on the title's option button; empty text hides it. A null listener leaves the
     * click to {@link #onTitleOptionClick}.
     */
    public void setOptionTextWithListener(String text, View.OnClickListener clickListener) {
        TextView option = findViewById(R.id.title_option);
        if (option == null) return;
        option.setText(text);
        option.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        option.setOnClickListener(clickListener != null ? clickListener : this::onTitleOptionClick);
    }

    public void setOptionTextColor(int color) {
        TextView option = findViewById(R.id.title_option);
        if (option != null) option.setTextColor(color);
    }

    public void onTitleOptionClick(View sender) {
    }

    public void onTitleOption2Click(View sender) {
    }

    public void onTitleOption3Click(View sender) {
    }

    /** The title bar's back button, the back key and the pages all leave the screen here. */
    public void backPressedOrFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressedOrFinish();
    }

    /** Reports a result to the caller's listener. */
    public void notifyOk(Object data) {
        setResult(RESULT_OK);
        if (listener != null) listener.onOk(this, data);
    }

    /** Reports a cancel to the caller's listener. */
    public void notifyCancel() {
        setResult(RESULT_CANCELED);
        if (listener != null) listener.onCancel(this);
    }

    /** Runs the runnable on the main thread after the current event. */
    public void postRunnable(Runnable runnable) {
        HandlerUtils.getMainHandler().post(runnable);
    }

    /** Like postRunnable, but the runnable is dropped when the screen has closed meanwhile. */
    public void postRunnableSafe(final Runnable runnable) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) runnable.run();
            }
        });
    }

    /** Reloads what the screen shows; called when the app language changes. */
    public void refreshContent() {
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        refreshContent();
    }

    /** A key event the screen handles itself; true stops its normal dispatch. */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
