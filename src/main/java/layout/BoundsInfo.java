package layout;

import android.graphics.RectF;

/**
 * Where a control lies on its label: its rectangle in millimetres from the label's top left
 * corner, and how it stands to the label's edges.
 */
public class BoundsInfo {
    /** Wholly on the label. */
    public static final int INSIDE = 0;
    /** Partly off the label: cut at an edge when printed. */
    public static final int CROSSING = 1;
    /** Wholly off the label: not printed at all. */
    public static final int OUTSIDE = 2;

    public final RectF bounds;
    /**
     * INSIDE, CROSSING or OUTSIDE; the higher, the worse, so of several controls the one with the
     * highest level is the one to tell the user about.
     */
    public final int level;

    public BoundsInfo(RectF bounds, int level) {
        this.bounds = bounds;
        this.level = level;
    }

    /**
     * The level of bounds on a label of the given size (millimetres).
     */
    public static int levelOf(RectF bounds, float labelWidth, float labelHeight) {
        if (bounds.left >= 0 && bounds.top >= 0 && bounds.right <= labelWidth && bounds.bottom <= labelHeight) {
            return INSIDE;
        }
        if (bounds.right <= 0 || bounds.bottom <= 0 || bounds.left >= labelWidth || bounds.top >= labelHeight) {
            return OUTSIDE;
        }
        return CROSSING;
    }

    @Override
    public String toString() {
        return bounds + " level " + level;
    }
}
