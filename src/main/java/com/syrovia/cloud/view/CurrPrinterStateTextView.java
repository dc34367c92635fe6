/*
 * Shows the current printer's display name, or a generic printer label when no printer is
 * connected or known, and switches to the error colour with the status appended when the connected
 * printer reports a nonzero status. While the view is attached it keeps a handler registered on
 * DzPrinterManager.mainEvents that refreshes the text on messages 11, 12 and 13, and it
 * unregisters that handler on detach. The text also refreshes on attach and whenever the view
 * becomes visible. The focus overrides make the view always report focus, which lets the
 * single-line marquee keep scrolling.
 */
package com.syrovia.cloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import resource.StringRes;
import resource.StyleableRes;

/**
 * 当前打印机状态
 */
public class CurrPrinterStateTextView extends AppCompatTextView {

    /**
     * 正常的文字颜色
     */
    private int normalTextColor = Color.WHITE;

    /**
     * 异常时的文字颜色
     */
    private int errorTextColor = Color.RED;


    public CurrPrinterStateTextView(Context context) {
        this(context, null);
    }


    public CurrPrinterStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Colours are read from XML before any refresh, so the first text shown already uses the
        // configured colours.
        initAttribute(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee scroll indefinitely instead of stopping after a
        // few passes.
        setMarqueeRepeatLimit(-1);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                updatePrinterValue();
                // A new handler is created on each attach and stored in the field, so detach can
                // remove exactly this instance; returning true marks every message as consumed,
                // including ignored codes.
                mCurrPrinterChangedHandler = HandlerUtils.createHandler(msg -> {
                    // 打印机状态相关的消息
                    switch (msg.what) {
                        case 11:
                        case 12:
                        case 13:
                            updatePrinterValue();
                            break;
                        default:
                            break;
                    }
                    return true;
                });
                DzPrinterManager.mainEvents.addHandler(mCurrPrinterChangedHandler);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The null check and reset prevent a second removal if detach runs twice, or runs
                // without a prior attach.
                if (mCurrPrinterChangedHandler != null) {
                    DzPrinterManager.mainEvents.removeHandler(mCurrPrinterChangedHandler);
                    mCurrPrinterChangedHandler = null;
                }
            }
        });
    }

    /**
     * 更新打印机数据
     */
    private void updatePrinterValue() {
        String tempText;
        final int tempColor;

        IDzPrinter.PrinterState printerState = DzPrinterManager.getPrinterState();
        // Either connected state counts as connected; any other state shows the generic printer
        // label in the normal colour.
        boolean connected = (printerState == IDzPrinter.PrinterState.Connected
                || printerState == IDzPrinter.PrinterState.Connected2);

        if (connected) {
            DzPrinterInfo info = DzPrinterManager.getCurrentPrinter();
            if (info == null) {
                tempText = ResourceUtils.getString(StringRes.dzp_str_printer);
                tempColor = normalTextColor;
            } else {
                tempText = info.getShownDeviceName();
                // A nonzero status appends the status text in brackets, e.g. "P1" with status text
                // "Paper out" becomes "P1(Paper out)" in the error colour.
                if (info.mPrinterStatus != 0) {
                    tempText = String.format("%s(%s)", tempText, info.getPrinterStatus());
                    tempColor = errorTextColor;
                } else {
                    tempColor = normalTextColor;
                }
            }
        } else {
            tempText = ResourceUtils.getString(StringRes.dzp_str_printer);
            tempColor = normalTextColor;
        }

        // Text and colour are only set when the text is blank or different, which avoids resetting
        // the marquee on repeated identical updates.
        if (StringUtils.isBlank(getText().toString())
                || !StringUtils.isEqual(tempText, getText().toString())) {
            setText(tempText);
            setTextColor(tempColor);
        }
    }

    @Override
    public boolean isFocused() {
        // Always reporting focus keeps the marquee running even when another view actually holds
        // focus.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A focus loss is never passed to the superclass, so the marquee is not stopped by it.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            updatePrinterValue();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // A window focus loss is likewise swallowed to keep the marquee running.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(true);
        }
    }

    /**
     * 获取XML中的配置项
     */
    @SuppressLint("Recycle")
    private void initAttribute(Context context, AttributeSet attrs) {
        // If an attribute is absent, the field initialisers (white for normal, red for error)
        // remain the defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.CurrPrinterStateTextView);

        normalTextColor = typedArray.getColor(StyleableRes.CurrPrinterStateTextView_normalTextColor, normalTextColor);
        errorTextColor = typedArray.getColor(StyleableRes.CurrPrinterStateTextView_errorTextColor, errorTextColor);
        typedArray.recycle();
    }

    /**
     * Non-null only between attach and detach.
     */
    private Handler mCurrPrinterChangedHandler;

}
