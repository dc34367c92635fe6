package com.syrovia.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtils {
    /**
     * dp to pixels, rounded: 10 dp at density 2.0 gives 20 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels to sp, rounded, by the font scale of the screen.
     */
    public static int pxToSp(Context context, int px) {
        return Math.round(pxToSpFloat(context, px));
    }

    /**
     * Pixels to sp by the font scale of the screen: 30 px at scaled density 3.0 gives 10 sp.
     */
    public static float pxToSpFloat(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The android:layout_height given in attrs, in pixels. MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) come back as those values; 0 when attrs gives no height.
     */
    public static int getLayoutHeight(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        try {
            return a.getLayoutDimension(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Pads the top of view by the height of the status bar, so its content starts below a status
     * bar drawn over it. With add false the top padding becomes that height; with add true the
     * height is added to the padding the view has. A null view is left alone.
     */
    public static void applyStatusBarPadding(Context context, View view, boolean add) {
        if (view == null) return;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        int top = add ? view.getPaddingTop() + height : height;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
