package com.syrovia.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Press-and-hold repeat for a view: a tap clicks once, and holding the view past the long-press
 * timeout clicks again every {@link #REPEAT_INTERVAL} ms until it is released or disabled. The
 * helper takes over the view's touch events, so the view's own click listener is not called.
 */
public class PressHelper implements View.OnTouchListener {
    /**
     * Told of each click made while the view is held, and of the release. times is the number of
     * clicks made during this press so far: 1 after a plain tap.
     */
    public interface Callback {
        void onHold(View v, long times);

        void onRelease(View v, long times);
    }

    public static final long REPEAT_INTERVAL = 100;

    protected final View.OnClickListener clickListener;
    protected final View view;
    protected final Callback callback;
    protected long times = 0;

    protected final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Disabling the view (e.g. a stepper at its limit) ends the repeat. A disabled view gets
            // no further touch events, so the release is reported here.
            if (!view.isEnabled()) {
                if (callback != null) {
                    callback.onRelease(view, times);
                }
                return;
            }
            click();
            if (callback != null) {
                callback.onHold(view, times);
            }
            view.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public PressHelper(View.OnClickListener clickListener, View view, Callback callback) {
        this.clickListener = clickListener;
        this.view = view;
        this.callback = callback;
        view.setOnTouchListener(this);
    }

    protected void click() {
        ++times;
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                times = 0;
                v.setPressed(true);
                v.postDelayed(repeater, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP: {
                v.removeCallbacks(repeater);
                v.setPressed(false);
                // A release before any repeat is a plain tap, counted only inside the view.
                boolean inside = event.getX() >= 0 && event.getX() < v.getWidth()
                        && event.getY() >= 0 && event.getY() < v.getHeight();
                if (times == 0 && inside) {
                    click();
                }
                if (callback != null) {
                    callback.onRelease(v, times);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(repeater);
                v.setPressed(false);
                if (callback != null) {
                    callback.onRelease(v, times);
                }
                return true;
            default:
                return true;
        }
    }
}
