package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's own dialogs: a window without title or frame whose content the subclass
 * builds. Setters return the dialog so calls can be chained.
 */
public abstract class BaseDialog {
    protected final Context context;
    protected final Dialog dialog;
    private boolean contentSet;

    protected BaseDialog(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnCancelListener(d -> onCancelled());
    }

    /** The dialog's content, built once before it is first shown. */
    protected abstract View createContentView();

    /** Called when the dialog is closed by the back key or a touch outside it. */
    protected void onCancelled() {
    }

    public BaseDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        if (!contentSet) {
            dialog.setContentView(createContentView());
            Window window = dialog.getWindow();
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            contentSet = true;
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
