package builder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import dialog.SortDialog;

/**
 * Collects the settings of a {@link SortDialog}: title, the colours of the plain and the chosen
 * options, and the view the dialog is shown in.
 */
public class SortDialogBuilder {
    private final Context context;
    private final SortDialog.OnOptionSelectedListener listener;
    private String titleText;
    private int normalColor = Color.GRAY;
    private int highlightColor = Color.BLACK;
    private ViewGroup decorView;

    public SortDialogBuilder(Context context, SortDialog.OnOptionSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public SortDialogBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public SortDialogBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public SortDialogBuilder setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        return this;
    }

    /** The dialog is laid over this view; it should stack its children (e.g. a FrameLayout). */
    public SortDialogBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public SortDialog build() {
        return new SortDialog(context, listener, titleText, normalColor, highlightColor, decorView);
    }
}
