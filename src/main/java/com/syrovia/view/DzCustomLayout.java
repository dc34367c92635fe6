/*
 * A RelativeLayout that wraps its own background in a PathClipDrawable. After each layout pass it
 * sets that drawable's clip path to a rounded rectangle over the child named by the customView
 * attribute. The path is rebuilt from that child's current bounds and visibility every time
 * onLayout runs.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.DensityUtils;

public class DzCustomLayout extends RelativeLayout {
    @IdRes
    private int customViewId;
    private Context context;
    private PathClipDrawable clipDrawable;

    public DzCustomLayout(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this.context = context;
        Drawable background = getBackground();
        // The background set from XML is wrapped and the wrapper is installed in its place, so the
        // clip path applies to that background.
        clipDrawable = new PathClipDrawable(background);
        setBackground(clipDrawable);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIdResources.DzCustomLayout);
        // The child id is read once. If the attribute is absent, defStyleAttr is returned as the
        // id instead.
        customViewId = a.getResourceId(StyleableIdResources.DzCustomLayout_customView, defStyleAttr);
        a.recycle();
    }

    private void updateClipPath() {
        // When no child matches customViewId, path stays null and the drawable keeps whatever clip
        // path it had before.
        View customView = findViewById(customViewId);
        Path path = null;
        if (customView != null) {
            path = new Path();
            // 只为可见的 View 添加圆角路径，不可见时路径为空
            if (customView.getVisibility() == View.VISIBLE) {
                // The corners use a 10dp radius on both axes, converted to pixels for the current
                // density.
                path.addRoundRect(customView.getLeft(), customView.getTop(),
                        customView.getRight(), customView.getBottom(),
                        DensityUtils.dpToPx(context, 10.0F), DensityUtils.dpToPx(context, 10.0F),
                        Path.Direction.CW);
            }
        }
        if (path != null) {
            clipDrawable.setClipPath(path);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child's bounds are final only after super.onLayout, so the path must be rebuilt
        // after it.
        super.onLayout(changed, l, t, r, b);
        updateClipPath();
    }
}
