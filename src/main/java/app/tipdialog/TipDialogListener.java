package app.tipdialog;

import app.dialog.BaseDialog;

/**
 * How a {@link TipDialog} ends.
 */
public interface TipDialogListener {
    /** The user went through every page. */
    void onFinish(BaseDialog dialog);

    /** The dialog was closed before the last page. */
    void onCancel();
}
