/*
 * Shows one-time tip dialogs, each guarded by its own boolean preference key. A dialog appears
 * only while its key is unset or false, and the key is set to true only in onFinish, so a
 * cancelled dialog is offered again on the next call. showScanPrintTips also reports the outcome
 * through TipCallback, so the caller can continue whether or not the dialog was shown.
 */
package app.label;

import android.content.Context;

import app.dialog.BaseDialog;
import app.tipdialog.TipDialog;
import app.tipdialog.TipDialogItem;
import app.tipdialog.TipDialogListener;

import com.syrovia.common.DzApplication;
import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

public class TipDialogs {

    public static void showAdjustLabelTips(Context context) {
        if (context == null) {
            return;
        }
        // The stored value is read with a default of false and cast to Boolean, so a first call on
        // a fresh install shows the dialog.
        boolean shown = (Boolean) DzApplication.preferenceManager.get("showAdjustLabelTips", false);
        if (shown) {
            return;
        }
        // The three items are shown in list order, each pairing a description string with an icon.
        List<TipDialogItem> tipItems = new ArrayList<>();
        tipItems.add(new TipDialogItem(R.string.tip_adjust_label_desc1, R.drawable.tip_adjust_label_icon1));
        tipItems.add(new TipDialogItem(R.string.tip_adjust_label_desc2, R.drawable.tip_adjust_label_icon2));
        tipItems.add(new TipDialogItem(R.string.tip_adjust_label_desc3, R.drawable.tip_adjust_label_icon3));
        new TipDialog(context).setItems(tipItems).setCancelable(false)
                .setListener(new TipDialogListener() {
                    @Override
                    public void onFinish(BaseDialog dialog) {
                        DzApplication.preferenceManager.put("showAdjustLabelTips", true);
                    }

                    // Cancelling does nothing here, leaving the preference unset so the tips
                    // return next time.
                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Same pattern as showAdjustLabelTips, with its own preference key and location items.
     */
    public static void showLocationTips(Context context) {
        if (context == null) {
            return;
        }
        boolean shown = (Boolean) DzApplication.preferenceManager.get("showLocationTips", false);
        if (shown) {
            return;
        }
        List<TipDialogItem> tipItems = new ArrayList<>();
        tipItems.add(new TipDialogItem(R.string.tip_location_desc1, R.drawable.tip_location_icon1));
        tipItems.add(new TipDialogItem(R.string.tip_location_desc2, R.drawable.tip_location_icon2));
        tipItems.add(new TipDialogItem(R.string.tip_location_desc3, R.drawable.tip_location_icon3));
        new TipDialog(context).setItems(tipItems).setCancelable(false)
                .setListener(new TipDialogListener() {
                    @Override
                    public void onFinish(BaseDialog dialog) {
                        DzApplication.preferenceManager.put("showLocationTips", true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Same pattern again, keyed by showPrintPriceTips.
     */
    public static void showPrintPriceTips(Context context) {
        if (context == null) {
            return;
        }
        boolean shown = (Boolean) DzApplication.preferenceManager.get("showPrintPriceTips", false);
        if (shown) {
            return;
        }
        List<TipDialogItem> tipItems = new ArrayList<>();
        tipItems.add(new TipDialogItem(R.string.tip_price_desc1, R.drawable.tip_price_icon1));
        tipItems.add(new TipDialogItem(R.string.tip_price_desc2, R.drawable.tip_price_icon2));
        tipItems.add(new TipDialogItem(R.string.tip_price_desc3, R.drawable.tip_price_icon3));
        new TipDialog(context).setItems(tipItems).setCancelable(false)
                .setListener(new TipDialogListener() {
                    @Override
                    public void onFinish(BaseDialog dialog) {
                        DzApplication.preferenceManager.put("showPrintPriceTips", true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Unlike the other tips, the caller is always told the outcome. A null context reports
     * onCancel, tips already shown report onAccepted immediately without a dialog, and otherwise
     * the user's choice in the four-item dialog decides which method is called. A null callback is
     * allowed.
     */
    public static void showScanPrintTips(Context context, TipCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        boolean shown = (Boolean) DzApplication.preferenceManager.get("showScanPrintTips", false);
        if (shown) {
            if (callback != null) {
                callback.onAccepted();
            }
            return;
        }
        List<TipDialogItem> tipItems = new ArrayList<>();
        tipItems.add(new TipDialogItem(R.string.tip_print_desc1, R.drawable.tip_print_icon1));
        tipItems.add(new TipDialogItem(R.string.tip_print_desc2, R.drawable.tip_print_icon2));
        tipItems.add(new TipDialogItem(R.string.tip_print_desc3, R.drawable.tip_print_icon3));
        tipItems.add(new TipDialogItem(R.string.tip_print_desc4, R.drawable.tip_print_icon4));
        new TipDialog(context).setItems(tipItems).setCancelable(false)
                .setListener(new TipDialogListener() {
                    @Override
                    public void onFinish(BaseDialog dialog) {
                        // The flag is saved before onAccepted runs, so a call made from within the
                        // callback already sees the tips as shown.
                        DzApplication.preferenceManager.put("showScanPrintTips", true);
                        if (callback != null) {
                            callback.onAccepted();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled dialog leaves the flag unset, so the caller receives
                        // onCancel now and the dialog appears again on the next call.
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }).show();
    }

    /**
     * onCancel defaults to doing nothing, so callers that only care about acceptance need to
     * implement onAccepted alone.
     */
    public interface TipCallback {
        void onAccepted();

        default void onCancel() {
        }
    }
}
