/*
 * Builds one child view per adapter item and places the children in rows that wrap when the next
 * child would not fit in the width. setAdapter registers the observer, and every data change
 * rebuilds all children through populate. onMeasure and onLayout walk the children with the same
 * wrapping rule, so the rows counted for the size are the rows laid out. onLayout uses the sizes
 * that onMeasure stored in each child. The spacing value is the gap both between children in a row
 * and between rows.
 */
package com.syrovia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Flow ("stream") layout: the adapter's views are placed left to right and wrap to a new row when
 * the width is used up, with a fixed gap between views and between rows. The views are rebuilt
 * whenever the adapter's data changes.
 */
public class StreamLayout extends ViewGroup {
    /**
     * The only adapter the observer is registered on; null means the layout has no children.
     */
    protected Adapter adapter;
    protected final int spacing;

    /**
     * Both callbacks rebuild every child from scratch; no child is kept or reused across a change.
     */
    protected final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StreamLayout(Context context) {
        this(context, null);
    }

    public StreamLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once here, so changing the dimension resource later has no effect on an existing
        // layout.
        spacing = getResources().getDimensionPixelSize(R.dimen.stream_layout_spacing);
    }

    /**
     * The old adapter is unregistered first, so its later changes no longer rebuild this layout.
     * Passing null clears all children.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    protected void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // getView always gets null as convertView, so each rebuild creates every item view anew.
        for (int i = 0, count = adapter.getCount(); i < count; ++i) {
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width, maxWidth is Integer.MAX_VALUE and all children stay on one
        // row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The x > 0 test puts a child wider than maxWidth alone on its own row instead of
            // leaving an empty row. Example: maxWidth 100, spacing 8, widths 40, 40, 30: x goes 0,
            // 48, 96, and 96 + 30 > 100 wraps the third child.
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // Taken before spacing is added, so the gap after the last child in a row is not
            // counted in the width.
            usedWidth = Math.max(usedWidth, x + childWidth);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            x += childWidth + spacing;
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds actually given; the wrap test matches onMeasure when this width equals
        // the measured one.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            // Each child gets its measured size and sits at the top of its row.
            child.layout(left, top, left + childWidth, top + childHeight);
            rowHeight = Math.max(rowHeight, childHeight);
            x += childWidth + spacing;
        }
    }
}
