/*
 * Steps through a list of tip pages in a dialog, each page showing a picture, a text, a "page of
 * total" line and a button. BaseDialog.show builds the views once through createContentView, which
 * wires the button to onNext and draws the current page. setItems goes back to the first page but
 * does not redraw views that are already built. onNext moves forward and redraws until the last
 * page, where it dismisses the dialog and calls onFinish. A back key or a touch outside the dialog
 * goes through onCancelled to onCancel instead.
 */
package app.tipdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;

/**
 * Shows tips one page at a time. "Next" moves on; on the last page the button finishes the
 * dialog and the listener's onFinish runs.
 */
public class TipDialog extends BaseDialog {
    private final List<TipDialogItem> items = new ArrayList<>();
    private TipDialogListener listener;
    /**
     * Zero-based index into items of the page shown.
     */
    private int page;

    private ImageView iconView;
    private TextView textView;
    private TextView stepView;
    private TextView nextView;

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog setItems(List<TipDialogItem> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        page = 0;
        return this;
    }

    @Override
    public TipDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public TipDialog setListener(TipDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(R.layout.u7_dialog_tip, null);
        iconView = root.findViewById(R.id.tip_dialog_icon);
        textView = root.findViewById(R.id.tip_dialog_text);
        stepView = root.findViewById(R.id.tip_dialog_step);
        nextView = root.findViewById(R.id.tip_dialog_next);
        nextView.setOnClickListener(v -> onNext());
        showPage();
        return root;
    }

    private void showPage() {
        // With no items nothing is drawn. The button then finishes at once, because page 0 is not
        // below size minus one, which is -1.
        if (items.isEmpty()) return;
        TipDialogItem item = items.get(page);
        iconView.setImageResource(item.drawableRes);
        textView.setText(item.stringRes);
        // On the second of three pages this formats the string with 2 and 3.
        stepView.setText(ResourceUtils.formatString(R.string.navigator_position, page + 1, items.size()));
        boolean last = page == items.size() - 1;
        nextView.setText(last ? R.string.tip_dialog_finish : R.string.tip_dialog_next);
    }

    private void onNext() {
        if (page < items.size() - 1) {
            page++;
            showPage();
        } else {
            dismiss();
            if (listener != null) listener.onFinish(this);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) listener.onCancel();
    }
}
