/*
 * Clips an ImageView's drawing to a rounded rectangle covering the whole view, with a corner
 * radius read once from a dimension resource at construction.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rounded rectangle, as app icons are shown.
 */
public class RoundImageView extends ImageView {
    protected final Path clipPath = new Path();
    protected final RectF rect = new RectF();
    protected final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = getResources().getDimension(R.dimen.round_image_view_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // handling; reset drops the previous frame's rectangle.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring the canvas afterwards keeps the clip from reaching anything drawn after
        // onDraw.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
