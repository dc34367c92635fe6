/*
 * Shrinks the font one pixel at a time until a single line's height, descent minus ascent, fits
 * the view's height minus vertical padding, stopping at minTextSize. The fit runs when the height
 * changes and when the text changes. It always starts from the size captured at construction, so
 * the text can grow back as well as shrink.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.DensityUtils;

/**
 * 让文字在不超过设置的高度/行高的情况下，让文字适应该高度/行高，适当的时候使用缩小字体来显示
 */
public class FitHeightTextView extends AppCompatTextView {

    /**
     * Captured once in initPaint, in pixels; each fit starts from it, not from the current size,
     * so repeated fits do not keep shrinking.
     */
    private float originalTextSize; // 原始文字大小
    /**
     * Pixels, the lowest size the loop goes to even if the line still does not fit.
     */
    private float minTextSize = 8.0f;
    private Paint measurePaint;
    public FitHeightTextView(Context context) {
        super(context);
        initPaint();
    }
    public FitHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        initPaint();
    }
    private void initPaint() {
        measurePaint = new TextPaint();
        measurePaint.set(getPaint());
        originalTextSize  = getTextSize();
    }
    private void fitTextToHeight(String text, int height) {
        // Before layout the height is 0, so nothing is changed.
        if (height <= 0) return;
        // 获取可用的高度
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        // 根据文本内容动态调整字体大小
        float currentTextSize = originalTextSize;
        measurePaint.setTextSize(currentTextSize);
        // Example: if the line height at the original size is larger than availableHeight, the
        // size drops by 1 px each round until it fits or reaches 8.
        while (measurePaint.descent() - measurePaint.ascent() > availableHeight) {
            currentTextSize -= 1;
            if (currentTextSize<=minTextSize) {
                currentTextSize = minTextSize;
                break;
            }
            measurePaint.setTextSize(currentTextSize);
        }
        // 设置调整后的字体大小
        setTextSize(DensityUtils.pxToSpFloat(getContext(),currentTextSize));
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (h != oldH) {
            fitTextToHeight(getText().toString(), h);
        }
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        fitTextToHeight(text.toString(), getHeight());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
