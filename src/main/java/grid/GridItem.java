package grid;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One tile of the home grid: an icon drawn on a coloured shape, a caption under it, and the action
 * run when the tile is tapped.
 */
public class GridItem {
    /** Drawable resource of the icon. */
    public final int iconRes;
    public final CharSequence text;
    /** Colour resource the icon is tinted with. */
    public final int iconColorRes;
    /** Padding in pixels between the shape and the icon. */
    public final int iconPadding;
    /** Background of the whole tile. */
    public final Drawable background;
    /** Coloured shape behind the icon. */
    public final Drawable iconShape;
    /** Colour value of the caption. */
    public final int textColor;
    public final View.OnClickListener listener;

    public GridItem(int iconRes, CharSequence text, int iconColorRes, int iconPadding, Drawable background, Drawable iconShape, int textColor, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.text = text;
        this.iconColorRes = iconColorRes;
        this.iconPadding = iconPadding;
        this.background = background;
        this.iconShape = iconShape;
        this.textColor = textColor;
        this.listener = listener;
    }
}
