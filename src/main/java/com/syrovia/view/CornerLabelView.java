/*
 * Draws a strip bounded by the view's diagonal and a parallel line nearer one corner, filled with
 * a gradient and carrying one line of text. The constructor runs readAttributes before initPaints,
 * so the paints take the XML colours and text size and keep them afterwards. onMeasure makes the
 * view square, and onSizeChanged turns that size into radius, which onDraw needs before it can
 * place anything. onDraw moves the origin to the centre and turns the canvas by quarter turns, so
 * one path serves all four corners. It also clamps sideLength and marginLeanSide and writes the
 * clamped values back to the fields.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CornerLabelView extends View {
    // 控件的边长
    private int sideLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    // 文字大小
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    // 文字颜色
    private int textColor = Color.WHITE;
    // 文字
    private String text = "";
    // 起点颜色
    private int bgColor = Color.RED;
    // 终点颜色
    private int gradientColor = Color.WHITE;
    // 内容区域半径
    private int radius;
    // 角位置
    private int position;
    // 斜边距离x轴、y轴的距离，也是文字高于斜边的距离, 如果此属性小于0，则刚好居中
    private int marginLeanSide = -1;

    /**
     * Reused by every onDraw, which resets and rebuilds it.
     */
    private Path path;
    private Paint bgPaint;
    private TextPaint textPaint;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        path = new Path();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // The gradient runs along x from 0 to 100 in the coordinates in effect when the path is
        // drawn, that is from the view centre after the corner rotation. CLAMP paints points
        // before 0 with bgColor and points past 100 with gradientColor.
        LinearGradient linearGradient = new LinearGradient(0, 0, 100, 0, bgColor, gradientColor, Shader.TileMode.CLAMP);
        bgPaint.setShader(linearGradient);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIdResources.CornerLabelView, 0, 0);
        // Only attributes present in the XML are visited, so any other field keeps its initializer
        // default. position is read as a count of quarter turns.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == StyleableIdResources.CornerLabelView_position) {
                position = typedArray.getInt(attr, 0);
            } else if (attr == StyleableIdResources.CornerLabelView_side_length) {
                sideLength = typedArray.getDimensionPixelSize(attr, sideLength);
            } else if (attr == StyleableIdResources.CornerLabelView_text_size) {
                textSize = typedArray.getDimensionPixelSize(attr, textSize);
            } else if (attr == StyleableIdResources.CornerLabelView_text_color) {
                textColor = typedArray.getColor(attr, textColor);
            } else if (attr == StyleableIdResources.CornerLabelView_value) {
                text = typedArray.getString(attr);
            } else if (attr == StyleableIdResources.CornerLabelView_bg_color) {
                bgColor = typedArray.getColor(attr, bgColor);
            } else if (attr == StyleableIdResources.CornerLabelView_gradient_color) {
                gradientColor = typedArray.getColor(attr, gradientColor);
            } else if (attr == StyleableIdResources.CornerLabelView_margin_lean_side) {
                marginLeanSide = typedArray.getDimensionPixelSize(attr, marginLeanSide);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path below is written for position 0; turning by position quarter turns clockwise
        // carries it to the chosen corner.
        canvas.translate(radius, radius);
        canvas.rotate(position * 90);
        // sideLength cannot exceed the view's width; the clamped value is stored and persists into
        // later draws.
        if (sideLength > radius * 2) {
            sideLength = radius * 2;
        }
        path.reset();
        // The path goes from the top-left corner along the top edge to x = sideLength - radius,
        // then parallel to the diagonal to the right edge, then down to the bottom-right corner,
        // and closes along the diagonal. Example: radius 50 and sideLength 40 give (-50,-50),
        // (-10,-50), (50,10), (50,50).
        path.moveTo(-radius, -radius);
        path.lineTo(sideLength - radius, -radius);
        path.lineTo(radius, radius - sideLength);
        path.lineTo(radius, radius);
        path.close();
        canvas.drawPath(path, bgPaint);
        // After a further 45 degrees the diagonal lies on the x axis and the strip lies at
        // negative y. c is the strip's width measured across it; sideLength 40 gives c = 28.
        canvas.rotate(45);
        int c = (int) (Math.sqrt(2) / 2 * sideLength);
        // ascent is negative, so textHeight is the ascent height minus the descent. x centres the
        // text on the origin.
        int textHeight = (int) -(textPaint.ascent() + textPaint.descent());
        int x = 0 - (int) (textPaint.measureText(text)) / 2;
        int y;
        // For positions 0 and 3 the baseline sits marginLeanSide above the diagonal. The value is
        // first raised to at least the descent, so descenders stay off the diagonal, and then
        // capped at (c - textHeight) / 2.
        if (marginLeanSide >= 0 && (position != 1 && position != 2)) {
            if (marginLeanSide < textPaint.descent()) {
                marginLeanSide = (int) textPaint.descent();
            }
            if (marginLeanSide > (c - textHeight) / 2) {
                marginLeanSide = (c - textHeight) / 2;
            }
            y = -marginLeanSide;
        } else if (marginLeanSide >= 0) {
            if ((float) c - (marginLeanSide - textPaint.ascent()) < (c - textHeight) / 2) {
                y = -(c - textHeight) / 2;
            } else {
                y = (int) -((float) c - (marginLeanSide - textPaint.ascent()));
            }
        } else {
            // A negative marginLeanSide centres the text in the strip after capping sideLength at
            // radius. Example: sideLength 40 and textHeight 14 give (-28.28 + 14) / 2, stored as
            // -7.
            if (sideLength > radius) {
                sideLength = radius;
            }
            y = (int) (-Math.sqrt(2) / 2 * sideLength + textHeight) / 2;
        }

        //位置为1或2的时候，平移，并且旋转180度
        if (position == 1 || position == 2) {
            // Shifting by -c and then scaling by -1 on both axes turns the text half a circle
            // about the strip's middle. The total slant becomes 135 + 180 = 315 degrees for
            // position 1 and 225 + 180 = 45 for position 2, the same slants as positions 3 and 0.
            canvas.translate(0, (float) (-Math.sqrt(2) / 2 * sideLength));
            canvas.scale(-1f, -1f);
        }
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // When both specs are AT_MOST the view is a square twice sideLength. With one AT_MOST
        // spec, the other side's size is used for both sides. Two fixed but unequal sizes give a
        // square of the smaller one; two equal fixed sizes keep super's result.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(sideLength * 2, sideLength * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(heightSize, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, widthSize);
        } else if (widthSize != heightSize) {
            int min = Math.min(widthSize, heightSize);
            setMeasuredDimension(min, min);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the shorter side; 120x80 gives 40.
        radius = Math.min(w, h) / 2;
    }
}
