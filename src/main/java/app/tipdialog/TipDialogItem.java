package app.tipdialog;

/**
 * One page of a {@link TipDialog}: a picture and the text under it.
 */
public class TipDialogItem {
    public final int stringRes;
    public final int drawableRes;

    public TipDialogItem(int stringRes, int drawableRes) {
        this.stringRes = stringRes;
        this.drawableRes = drawableRes;
    }
}
