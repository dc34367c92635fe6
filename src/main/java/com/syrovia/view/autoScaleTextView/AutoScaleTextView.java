/*
 * Draws the view's trimmed text itself in a configurable color, with a minimum text size, wrapping
 * flag and horizontal and vertical alignment read from styled attributes at construction. On each
 * draw, a fresh Paint is built from the current text size, typeface and stored color. The padded
 * content box is passed to TextRows, which then draws at the left and top padding offset.
 */
package com.syrovia.view.autoScaleTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.ColorResources;
import com.syrovia.common.CommonStyleableResources;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;

import textlayout.TextRows;

public class AutoScaleTextView extends AppCompatTextView {
    /**
     * Default used when the attribute is absent; getDimension returns attribute values in pixels,
     * so a value given in sp or dp arrives already scaled.
     */
    private float minTextSize = 10;
    private boolean autoReturn = true;
    private int horAlignment = 0;
    private int verAlignment = 1;
    private int textColor = DzConfig.getColor(ColorResources.foreground_on_light);

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取属性
        loadAttributes(context, attrs);
    }

    /**
     * Each read falls back to the field's current value, so an omitted attribute keeps its
     * initializer; recycle must come after the last read.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, CommonStyleableResources.AutoScaleTextView);

        minTextSize = a.getDimension(CommonStyleableResources.AutoScaleTextView_minTextSize_autoScale, minTextSize);
        autoReturn = a.getBoolean(CommonStyleableResources.AutoScaleTextView_autoReturn_autoScale, autoReturn);
        horAlignment = a.getInteger(CommonStyleableResources.AutoScaleTextView_horAlignment_autoScale, horAlignment);
        verAlignment = a.getInteger(CommonStyleableResources.AutoScaleTextView_verAlignment_autoScale, verAlignment);
        textColor = a.getColor(CommonStyleableResources.AutoScaleTextView_textColor_autoScale, textColor);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 文字自行绘制，不调用父类的绘制
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        String trim = getText().toString().trim();
        // Uses the actual laid-out width of the view.
        float stringWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Padding is removed on both axes so the layout box matches the content area, which is why
        // drawing later starts at the left and top padding.
        float stringHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        TextRows textRows = new TextRows(textPaint, trim, minTextSize, 0, 0, autoReturn, horAlignment, verAlignment, stringWidth, stringHeight);
        textPaint.setTextLocale(DzApplication.getAppLocale());
        textRows.draw(canvas, textPaint, getPaddingLeft(), getPaddingTop());
    }

    /**
     * The color is kept only in this class and not passed to the superclass, so it affects just
     * the Paint built in onDraw; invalidate schedules that redraw.
     */
    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

}
