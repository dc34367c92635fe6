package com.syrovia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 图片资源工具类
 */
public class DrawableUtils {
    /**
     * The drawable resource drawableId in the color resource colorId, e.g. a white icon drawn
     * green. The drawable is a copy, so other users of the same resource keep their color.
     */
    public static Drawable tint(Context context, int drawableId, int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) return null;
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
        return drawable;
    }
}
