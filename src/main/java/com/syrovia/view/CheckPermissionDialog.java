/*
 * Shows a two-button permission prompt from a fixed layout. The constructor captures the title,
 * message, callback and theme colors, and callers set the two button labels. onCreate inflates the
 * layout, looks up the views and binds everything once. Button clicks only forward to the optional
 * ButtonCallback; nothing here dismisses the dialog, so closing it is left to the callback or the
 * cancel rules.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CheckPermissionDialog extends Dialog {
    private String title;
    private String message;
    private int backgroundColor;
    private int baseColor;
    private int darkGrayColor;
    private int whiteColor;
    private String option1Text;
    private String option2Text;
    /**
     * May be null; both click listeners check it before forwarding.
     */
    private ButtonCallback callback;
    private TextView titleView;
    private TextView messageView;
    private TextView option1Button;
    private TextView option2Button;
    /**
     * Defaults to false through the four-argument constructor; when false the dialog ignores both
     * back presses and outside touches.
     */
    private boolean cancelable;

    public interface ButtonCallback {
        void onOption1Click();
        void onOption2Click();
    }

    public CheckPermissionDialog(Context context, String title, String message,
            ButtonCallback callback) {
        this(context, title, message, callback, false);
    }

    public CheckPermissionDialog(Context context, String title, String message,
            ButtonCallback callback, boolean cancelable) {
        // Colors are read here, before the views exist, and applied only in bindViews.
        super(context, StyleRes.AlertActivity_AlertStyle);

        backgroundColor = ResourceUtils.getColor(ColorRes.iOS_background_color);
        baseColor = ResourceUtils.getColor(ColorRes.MY_BASE_COLOR);
        darkGrayColor = ResourceUtils.getColor(ColorRes.MY_DARKGRAY_COLOR);
        whiteColor = ResourceUtils.getColor(ColorRes.DZ_WHITE_COLOR);

        this.title = title;
        this.message = message;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    /**
     * Must run after setContentView in onCreate, since the ids resolve against the inflated
     * layout.
     */
    private void findViews() {
        titleView = findViewById(DialogViewRes.title);
        messageView = findViewById(DialogViewRes.message);
        option1Button = findViewById(DialogViewRes.options1);
        option2Button = findViewById(DialogViewRes.options2);
    }

    /**
     * Reads the fields once, so setOption1Text and setOption2Text take effect only if called
     * before the dialog is first created; later calls change nothing on screen.
     */
    private void bindViews() {
        ViewUtils.setText(titleView, title);
        ViewUtils.setText(messageView, message);

        setCanceledOnTouchOutside(isCancelable());
        setCancelable(isCancelable());

        // Option 1 gets the background tint with dark gray text, while option 2 below gets the
        // base tint with white text.
        ViewUtils.setText(option1Button, option1Text);
        option1Button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        option1Button.setTextColor(darkGrayColor);
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOption1Click();
                }
            }
        });

        ViewUtils.setText(option2Button, option2Text);
        option2Button.setBackgroundTintList(ColorStateList.valueOf(baseColor));
        option2Button.setTextColor(whiteColor);
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOption2Click();
                }
            }
        });
    }

    public boolean isCancelable() { return cancelable; }

    public void setOption1Text(String option1Text) {
        this.option1Text = option1Text;
    }

    public void setOption2Text(String option2Text) {
        this.option2Text = option2Text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.dialog_check_permission);
        findViews();
        bindViews();
    }
}
