/*
 * A LinearLayout that acts as a Checkable by forwarding isChecked, setChecked and toggle to its
 * descendant with id iv_checkable, so a row can show a checked state through that child.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 将选中状态委托给子控件 iv_checkable 的布局。
 */
@SuppressLint("NewApi")
public class DzCheckableLayout extends LinearLayout implements Checkable {

    public DzCheckableLayout(Context context) {
        this(context, null);
    }

    public DzCheckableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child is looked up again on every call. If no child has that id, or the child is not
     * Checkable, the result is null, and callers then report unchecked and ignore set and toggle.
     */
    protected Checkable getCheckable() {
        try {
            return (Checkable) findViewById(DialogViewRes.iv_checkable);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public boolean isChecked() {
        Checkable c = getCheckable();
        return c != null ? c.isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        Checkable c = getCheckable();
        if (c != null)
            c.setChecked(checked);
    }

    @Override
    public void toggle() {
        Checkable c = getCheckable();
        if (c != null)
            c.toggle();
    }
}
