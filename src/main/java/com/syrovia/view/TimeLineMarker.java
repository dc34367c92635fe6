/*
 * Draws one timeline node: an optional marker drawable with a begin line and an end line that meet
 * at the marker's centre. Marker and line sizes are kept in dp and converted to pixels only in
 * updateLayout. updateLayout runs on every size change and from each setter, and assigns bounds to
 * all three drawables, so onDraw only paints them. With the vertical flag set, the marker sits at
 * the top and the lines run horizontally to the left and right edges. Without it, the marker sits
 * at the left and the lines run vertically to the top and bottom edges.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.common.DensityUtils;

public class TimeLineMarker extends View
{
    private int	    	markerSize		= 10;
    private int			lineSize		= 1;
    private Drawable 	beginLine;
    private Drawable 	endLine;
    private Drawable  	markerDrawable;
    private boolean		vertical;

    public TimeLineMarker(Context context)
    {
        this(context, null);
    }

    public TimeLineMarker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimeLineMarker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs)
    {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIdResources.TimeLineMarker);
        float density = context.getResources().getDisplayMetrics().density;
        // getDimension returns pixels, so dividing by density stores whole dp. For example, 24px
        // at density 2 becomes 12. The default is the field value times density, so an unset
        // attribute keeps 10 dp or 1 dp.
        markerSize = Math.round(a.getDimension(StyleableIdResources.TimeLineMarker_markerSize, markerSize * density) / density);
        lineSize = Math.round(a.getDimension(StyleableIdResources.TimeLineMarker_lineSize, lineSize * density) / density);
        beginLine = a.getDrawable(StyleableIdResources.TimeLineMarker_beginLine);
        endLine = a.getDrawable(StyleableIdResources.TimeLineMarker_endLine);
        markerDrawable = a.getDrawable(StyleableIdResources.TimeLineMarker_marker);
        vertical = a.getBoolean(StyleableIdResources.TimeLineMarker_oritation, false);
        a.recycle();
        // Registering the view as callback lets a drawable's invalidateSelf reach this view, and
        // verifyDrawable accepts it.
        if (beginLine != null)
            beginLine.setCallback(this);
        if (endLine != null)
            endLine.setCallback(this);
        if (markerDrawable != null)
            markerDrawable.setCallback(this);
    }

    private void updateLayout()
    {
        Rect marker;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int w = getWidth();
        int h = getHeight();
        int contentWidth = w - paddingLeft - paddingRight;
        int contentHeight = h - paddingTop - paddingBottom;
        int ms = DensityUtils.dpToPx(getContext(), markerSize);
        int ls = DensityUtils.dpToPx(getContext(), lineSize);
        if (vertical)
        {
            if (markerDrawable != null)
            {
                // The marker is clamped to the smaller content dimension. For example, with w=100,
                // h=60, no padding and ms=20, the bounds are (40,0,60,20). With ls=2, y is 9, so
                // beginLine is (0,9,40,11) and endLine is (60,9,100,11).
                ms = Math.min(Math.min(contentWidth, contentHeight), ms);
                markerDrawable.setBounds(w / 2 - ms / 2 + paddingLeft, paddingTop, w / 2 - ms / 2 + paddingLeft + ms, paddingTop + ms);
                marker = markerDrawable.getBounds();
            }
            else
            {
                // Without a marker, a zero-size rect at the centre point lets both lines meet
                // there with no gap.
                marker = new Rect(w / 2 + paddingLeft, paddingTop, w / 2 + paddingLeft, paddingTop);
            }
            int y = marker.centerY() - (ls >> 1);
            if (beginLine != null)
                beginLine.setBounds(0, y, marker.left, y + ls);
            if (endLine != null)
                endLine.setBounds(marker.right, y, w, y + ls);
        }
        else
        {
            if (markerDrawable != null)
            {
                ms = Math.min(Math.min(contentWidth, contentHeight), ms);
                markerDrawable.setBounds(paddingLeft, h / 2 - ms / 2 + paddingTop, paddingLeft + ms, h / 2 - ms / 2 + paddingTop + ms);
                marker = markerDrawable.getBounds();
            }
            else
            {
                // The ls/2 offset cancels the later ls>>1 shift, so the line starts at
                // paddingLeft. For example, ls=3 gives a marker x of 1 and a line x of 0, plus
                // padding.
                marker = new Rect(ls / 2 + paddingLeft, h / 2 + paddingTop, ls / 2 + paddingLeft, h / 2 + paddingTop);
            }
            int x = marker.centerX() - (ls >> 1);
            if (beginLine != null)
                beginLine.setBounds(x, 0, x + ls, marker.top);
            if (endLine != null)
                endLine.setBounds(x, marker.bottom, x + ls, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (beginLine != null)
            beginLine.draw(canvas);
        if (endLine != null)
            endLine.draw(canvas);
        if (markerDrawable != null)
            markerDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        return who == beginLine || who == endLine || who == markerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only AT_MOST dimensions, as with wrap_content, are overridden, with fixed 100 and 60
        // pixel values that are not scaled by density. EXACTLY and UNSPECIFIED keep the size from
        // super.onMeasure.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);
        if (vertical)
        {
            if (wm == MeasureSpec.AT_MOST && hm == MeasureSpec.AT_MOST)
                setMeasuredDimension(100, 60);
            else if (wm == MeasureSpec.AT_MOST)
                setMeasuredDimension(100, h);
            else if (hm == MeasureSpec.AT_MOST)
                setMeasuredDimension(w, 60);
        }
        else
        {
            if (wm == MeasureSpec.AT_MOST && hm == MeasureSpec.AT_MOST)
                setMeasuredDimension(60, 100);
            else if (wm == MeasureSpec.AT_MOST)
                setMeasuredDimension(60, h);
            else if (hm == MeasureSpec.AT_MOST)
                setMeasuredDimension(w, 100);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawable bounds depend on width and height, so they must be recomputed here before the
        // next draw.
        updateLayout();
    }

    /**
     * Each setter does nothing when the value is unchanged. Otherwise it recomputes bounds and
     * then redraws.
     */
    public void setBeginLine(Drawable beginLine)
    {
        if (this.beginLine != beginLine)
        {
            this.beginLine = beginLine;
            if (beginLine != null)
                beginLine.setCallback(this);
            updateLayout();
            invalidate();
        }
    }

    public void setEndLine(Drawable endLine)
    {
        if (this.endLine != endLine)
        {
            this.endLine = endLine;
            if (endLine != null)
                endLine.setCallback(this);
            updateLayout();
            invalidate();
        }
    }

    /**
     * The value is in dp, since updateLayout passes it through dpToPx.
     */
    public void setLineSize(int lineSize)
    {
        if (this.lineSize != lineSize)
        {
            this.lineSize = lineSize;
            updateLayout();
            invalidate();
        }
    }

    public void setMarkerDrawable(Drawable markerDrawable)
    {
        if (this.markerDrawable != markerDrawable)
        {
            this.markerDrawable = markerDrawable;
            if (markerDrawable != null)
                markerDrawable.setCallback(this);
            updateLayout();
            invalidate();
        }
    }

    /**
     * The value is in dp. It is still clamped to the content size during layout.
     */
    public void setMarkerSize(int imageSize)
    {
        if (this.markerSize != imageSize)
        {
            this.markerSize = imageSize;
            updateLayout();
            invalidate();
        }
    }
}
