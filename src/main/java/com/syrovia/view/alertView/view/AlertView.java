/*
 * Builds the whole alert in the constructor: it inflates the layout for the style, fills the title
 * and message, arranges the buttons and sets up the Dialog window. show, dismiss and
 * dismissImmediately just drive that Dialog. Each button view carries its position, and
 * onButtonClick closes the dialog and passes the position to the item listener. The header's
 * visibility is worked out again whenever its content changes, through updateHeader.
 */
package com.syrovia.view.alertView.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.R;

import java.util.ArrayList;
import java.util.List;

import alertview.OnDismissListener;
import alertview.OnItemClickListener;

/**
 * iOS-style alert (a panel in the middle of the screen) or action sheet (a list of buttons at the
 * bottom, with the cancel button apart below it), shown in a Dialog.
 * <p>
 * Buttons report their position to the listener: the cancel button -1, then the destructive
 * buttons from 0, then the other buttons. A tap closes the view and then tells the listener; the
 * back key and, for an action sheet, a tap outside close it without telling the listener. The
 * dismiss listener hears of every close.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * Position reported for the cancel button; the other buttons count up from 0.
     */
    protected static final int CANCEL_POSITION = -1;

    protected final Context context;
    protected final Style style;
    protected final OnItemClickListener onItemClickListener;
    protected OnDismissListener onDismissListener;
    protected final Dialog dialog;
    protected final ViewGroup headerView;
    protected final ViewGroup extContainer;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;

        View contentView = LayoutInflater.from(context).inflate(
                style == Style.Alert ? R.layout.alert_view_alert : R.layout.alert_view_action_sheet, null);
        headerView = contentView.findViewById(R.id.alert_view_header);
        extContainer = contentView.findViewById(R.id.alert_view_ext);
        TextView titleView = contentView.findViewById(R.id.alert_view_title);
        TextView messageView = contentView.findViewById(R.id.alert_view_message);
        showText(titleView, title);
        showText(messageView, msg);
        // Runs after showText so it sees the final visibility of the title and message.
        updateHeader();

        // Destructive buttons come first, then the others; positions follow that order.
        List<Button> buttons = new ArrayList<>();
        // Example: destructive {"Delete"} and others {"Save", "Share"} give Delete 0, Save 1,
        // Share 2, and cancel -1.
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                buttons.add(new Button(text, position++, true));
            }
        }
        if (others != null) {
            for (String text : others) {
                buttons.add(new Button(text, position++, false));
            }
        }
        Button cancelButton = cancel != null ? new Button(cancel, CANCEL_POSITION, false) : null;

        ViewGroup buttonsView = contentView.findViewById(R.id.alert_view_buttons);
        if (style == Style.Alert) {
            // Two buttons in all go in a row: cancel and one button, or two buttons without
            // cancel. Any other count goes in a list, with cancel last; for example cancel with
            // two others makes a list of three.
            if (cancelButton != null && buttons.size() == 1) {
                // Two buttons sit side by side, cancel on the left.
                buttons.add(0, cancelButton);
                addButtonRow(buttonsView, buttons);
            } else if (cancelButton == null && buttons.size() == 2) {
                addButtonRow(buttonsView, buttons);
            } else {
                if (cancelButton != null) {
                    buttons.add(cancelButton);
                }
                addButtonList(buttonsView, buttons, true);
            }
        } else {
            // The leading divider is drawn only when a header sits above the buttons. With no
            // buttons nothing is added.
            addButtonList(buttonsView, buttons, headerView.getVisibility() == View.VISIBLE);
            ViewGroup cancelPanel = contentView.findViewById(R.id.alert_view_cancel_panel);
            if (cancelButton != null) {
                List<Button> cancelList = new ArrayList<>();
                cancelList.add(cancelButton);
                // Cancel sits alone in its panel, with no divider above it.
                addButtonList(cancelPanel, cancelList, false);
            } else {
                cancelPanel.setVisibility(View.GONE);
            }
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Only an action sheet closes on a tap outside; both styles close on the back key.
        dialog.setCanceledOnTouchOutside(style == Style.ActionSheet);
        // Fires for every close: button, back key, outside tap and both dismiss methods.
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(AlertView.this);
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background, so only the content view's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (style == Style.Alert) {
            window.setGravity(Gravity.CENTER);
            // The alert has a fixed width from a dimension resource; the action sheet spans the
            // full width at the bottom.
            window.setLayout(context.getResources().getDimensionPixelSize(R.dimen.alert_view_alert_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
    }

    /**
     * Adds a view (e.g. an input field) below the message; views stack in the order added.
     */
    public AlertView addExtView(View view) {
        // Returns this for chaining; updateHeader then shows the header even when the title and
        // message are empty.
        extContainer.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateHeader();
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Closes with the window's closing animation.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Closes at once, without the closing animation.
     */
    public void dismissImmediately() {
        // The animation is cleared on the dialog's window and not restored, so showing this view
        // again opens without animation.
        dialog.getWindow().setWindowAnimations(0);
        dialog.dismiss();
    }

    /**
     * Closes first, then reports the position; with a null listener the tap only closes.
     */
    protected void onButtonClick(int position) {
        dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    protected static void showText(TextView view, String text) {
        // Null or empty text hides the view, and updateHeader then counts it as absent.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header shows only when it holds a title, a message or an added view.
     */
    protected void updateHeader() {
        // The ext container is judged by its child count and skipped in the loop; the loop stops
        // at the first visible child. Example: empty title and message "Saved" shows the header.
        boolean shown = extContainer.getChildCount() > 0;
        for (int i = 0; i < headerView.getChildCount() && !shown; ++i) {
            View child = headerView.getChildAt(i);
            shown = child != extContainer && child.getVisibility() == View.VISIBLE;
        }
        headerView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * One button per line, each below a divider (the first one only when dividerFirst is set).
     */
    protected void addButtonList(ViewGroup container, List<Button> buttons, boolean dividerFirst) {
        // Dividers are 1 px high and buttons take the height from buttonHeight.
        for (int i = 0; i < buttons.size(); ++i) {
            if (i > 0 || dividerFirst) {
                container.addView(createDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            container.addView(createButtonView(buttons.get(i)), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight()));
        }
    }

    /**
     * The buttons side by side in equal widths, below a divider.
     */
    protected void addButtonRow(ViewGroup container, List<Button> buttons) {
        // A divider goes above the row, and 1 px dividers go between buttons. The weight 1 on each
        // button splits the rest of the width equally.
        container.addView(createDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < buttons.size(); ++i) {
            if (i > 0) {
                row.addView(createDivider(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            row.addView(createButtonView(buttons.get(i)), new LinearLayout.LayoutParams(0, buttonHeight(), 1));
        }
        container.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected int buttonHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.alert_view_button_height);
    }

    protected View createDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.alert_view_divider_color));
        return divider;
    }

    protected View createButtonView(Button button) {
        Resources res = context.getResources();
        TextView view = new TextView(context);
        view.setText(button.text);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // getDimension already gives pixels, so the size is set in px units.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.alert_view_button_text_size));
        view.setTextColor(res.getColor(button.destructive ? R.color.alert_view_destructive_color : R.color.alert_view_button_color));
        // The cancel button is set apart in bold.
        if (button.position == CANCEL_POSITION) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setBackgroundResource(R.drawable.alert_view_button_bg);
        // The position stored in the button is the one reported to the listener.
        view.setOnClickListener(v -> onButtonClick(button.position));
        return view;
    }

    /**
     * Holds one button's label, reported position and whether it uses the destructive colour.
     */
    protected static class Button {
        final String text;
        final int position;
        final boolean destructive;

        Button(String text, int position, boolean destructive) {
            this.text = text;
            this.position = position;
            this.destructive = destructive;
        }
    }
}
