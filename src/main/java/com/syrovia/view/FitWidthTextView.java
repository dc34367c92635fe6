/*
 * A text view, set to one line when built from XML, that shrinks its font one pixel at a time. It
 * stops when the text width plus one font spacing fits the view's width minus horizontal padding,
 * or at minTextSize. It refits when the width changes and when the text changes, always starting
 * from the size captured at construction.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.DensityUtils;

/**
 * 让文字在不超过设置的宽度的情况下，适当的时候使用缩小字体来显示
 */
public class FitWidthTextView extends AppCompatTextView {

    private float originalTextSize; // 原始文字大小
    /**
     * Pixels, the lowest size the loop goes to even if the text still overflows.
     */
    private float minTextSize = 10.0f;
    private Paint measurePaint;
    public FitWidthTextView(Context context) {
        super(context);
        initPaint();
    }
    public FitWidthTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity());
        // Only this XML constructor sets one line; the constructor used from code leaves line
        // settings unchanged.
        setLines(1); // 设置为单行
        initPaint();
    }
    private void initPaint() {
        measurePaint = new TextPaint();
        measurePaint.set(getPaint());
        originalTextSize  = getTextSize();
    }
    private void fitTextToWidth(String text, int width) {
        if (width <= 0) return;
        // 获取可用的宽度
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        // 根据文本内容动态调整字体大小
        float currentTextSize = originalTextSize;
        measurePaint.setTextSize(currentTextSize);
        // Adding the font spacing to the measured width keeps a margin of about one line height.
        // Example: available 200 px, text 180 px and spacing 24 px gives 204, so the size drops 1
        // px and the test repeats.
        while (measurePaint.measureText(text) + measurePaint.getFontSpacing() > availableWidth) {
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
        if (w != oldW) {
            fitTextToWidth(getText().toString(), w);
        }
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Fits before the superclass handles the change; before layout getWidth is 0 and the fit
        // returns early.
        fitTextToWidth(text.toString(), getWidth());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
