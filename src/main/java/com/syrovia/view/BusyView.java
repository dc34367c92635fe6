/*
 * A ProgressBar subclass that adds no behaviour; each of its three constructors passes straight to
 * ProgressBar.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning busy indicator.
 */
public class BusyView extends ProgressBar {
    public BusyView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public BusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
