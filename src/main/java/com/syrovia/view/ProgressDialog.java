package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Busy dialog: a spinner with an optional message below it. A tap outside never closes it; the
 * back key does only when it is cancellable.
 */
public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context, String message, boolean cancellable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageView = findViewById(R.id.progress_dialog_message);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        setCancelable(cancellable);
        setCanceledOnTouchOutside(false);
    }
}
