/*
 * Custom view that paints a darkened mask outside a framing rectangle and then four L-shaped
 * corner marks inside it. It uses one Paint, switching its colour between the two steps. Both
 * colours are read from resources once, in the constructor.
 */
package com.syrovia.ycjqgl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.ycjqgl.R;

/**
 * 该View的主要目的是：显示扫描区域
 */
public class ScanView extends View {
    private final Paint paint;
    private final int maskColor;
    private final int borderColor;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = getResources();
        // 获取颜色资源
        maskColor = resources.getColor(R.color.viewfinder_mask);
        borderColor = resources.getColor(R.color.viewfinder_border);
    }

    /**
     * A new Rect is allocated on every draw pass, which is what the lint suppression covers.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth(); // 扫描视图宽度
        int height = getHeight();// 扫描视图高度

        // 中间的扫描框，可以扫码的有效区域
        Rect frame = new Rect(0, 0, width, height);

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        // The frame spans the full view, so each of these four strips has zero height or width.
        // For example, the top one runs from y 0 to frame.top, which is also 0.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 画笔颜色设置为边框颜色
        paint.setColor(borderColor);
        // Corner marks sit 25 px in from each side and 40 px from the top and bottom, with arms 80
        // px long and 12 px thick, in raw pixels rather than density units. For a 600x800 view,
        // left is 25, right 575, top 40 and bottom 760.
        int left = frame.left + 25;
        int right = frame.right - 25;
        int bottom = frame.bottom - 40;
        int top = frame.top + 40;
        int w = 80;
        int h = 12;

        //画四个角的矩形
        canvas.drawRect(left, top, left + w, top + h, paint);
        canvas.drawRect(right - w, top, right, top + h, paint);

        canvas.drawRect(left, bottom - h, left + w, bottom, paint);
        canvas.drawRect(right - w, bottom - h, right, bottom, paint);

        // These vertical bars start at the same corners as the horizontal ones and overlap them in
        // a 12 by 12 square, so each corner reads as an L. In the 600x800 example, the top-left
        // pair covers x 25–105, y 40–52 and x 25–37, y 40–120.
        canvas.drawRect(left, top, left + h, top + w, paint);
        canvas.drawRect(right - h, top, right, top + w, paint);

        canvas.drawRect(left, bottom - w, left + h, bottom, paint);
        canvas.drawRect(right - h, bottom - w, right, bottom, paint);
    }
}
