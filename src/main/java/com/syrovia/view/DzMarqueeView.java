/*
 * A text view whose constructor reads two styled attributes: one turns marquee scrolling on, the
 * other turns on padding adjustment for compound drawables. With adjustment on, each layout pass
 * compares the view's size with its wrap-content size. It then moves the leftover space into
 * padding on the side away from the text gravity, so text and drawables stay together. Text
 * changes and toggling the flag request a new layout so the padding is recomputed.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 支持跑马灯效果的文本控件
 * 支持在设置了Drawable时自动调整Padding值
 * 通过DzMarqueeView.marqueeEnabled自定义属性可设置是否使用跑马灯
 * 通过DzMarqueeView.adjustDrawablePadding自定义属性可设置是否自动调整Padding值
 */
public class DzMarqueeView extends DzTextView {
    /**
     * Read from the adjustDrawablePadding attribute in the constructor; true when the attribute is
     * absent.
     */
    protected boolean adjustDrawablePadding = true;
    public DzMarqueeView(Context context) {
        this(context, null);
    }

    public DzMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DzMarqueeView);
        boolean marqueeEnabled = a.getBoolean(R.styleable.DzMarqueeView_marqueeEnabled, true);
        // A TextView runs its marquee only while selected, so selecting the view is how
        // marqueeEnabled, true by default, takes effect.
        setSelected(marqueeEnabled);
        this.adjustDrawablePadding = a.getBoolean(R.styleable.DzMarqueeView_adjustDrawablePadding, true);
        a.recycle();
    }

    public boolean getAdjustDrawablePadding() {
        return adjustDrawablePadding;
    }

    @SuppressLint("NewApi")
    public Point getWrapContentSize() {
        // Saves the current measured size with its state bits so it can be restored after the
        // trial measure below; otherwise the view would keep the wrap-content size instead of the
        // size its parent assigned.
        int width = getMeasuredWidthAndState();
        int height = getMeasuredHeightAndState();
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Point size = new Point(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(width, height);
        return size;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // Runs only with the flag on and when the padding-offset check passes; otherwise padding
        // stays as it was set.
        if(adjustDrawablePadding && isPaddingOffsetRequired()) {
            try {
                // Each delta is the extra space that the compound drawable and its drawable
                // padding take on that side; zero means no drawable there.
                int dx1 = getCompoundPaddingLeft() - getPaddingLeft();
                int dx2 = getCompoundPaddingRight() - getPaddingRight();
                int dy1 = getCompoundPaddingTop() - getPaddingTop();
                int dy2 = getCompoundPaddingBottom() - getPaddingBottom();

                if (dx1 != 0 || dx2 != 0 || dy1 != 0 || dy2 != 0) {
                    // canvas图标和文字的宽度
                    Point size = getWrapContentSize();
                    // Free horizontal space. It can be negative when the wrap size exceeds the
                    // view; the Math.max calls below then keep each padding at zero or more.
                    int spaceWidth = getWidth() - size.x;
                    switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        // Left-aligned text only grows the right padding, and only when a right
                        // drawable exists, pulling that drawable toward the text.
                        case Gravity.LEFT:
                            // 文字靠左显示
                            // 右边有调整时，需要额外增加一个右边距
                            if (dx2 != 0) {
                                dx1 = 0;
                                dx2 = spaceWidth;
                            } else {
                                dx1 = 0;
                                dx2 = 0;
                            }
                            break;
                        case Gravity.RIGHT:
                            // 文字靠右显示
                            // 左边有调整时，需要额外增加一个左边距
                            if (dx1 != 0) {
                                dx1 = spaceWidth;
                                dx2 = 0;
                            } else {
                                dx1 = 0;
                                dx2 = 0;
                            }
                            break;
                        // Centered text, and any gravity not matched above, splits the space and
                        // dx1 takes the odd pixel. Example: width 300 and wrap width 201 give
                        // space 99, dx2 49, dx1 50.
                        default:
                            // 文字居中显示
                            if (dx1 != 0 || dx2 != 0) {
                                // 有左边距或右边距的调整
                                dx2 = spaceWidth / 2;
                                dx1 = spaceWidth - dx2;
                            } else {
                                dx1 = 0;
                                dx2 = 0;
                            }
                            break;
                    }

                    // Same rules vertically; spaceWidth is reused to hold the free height.
                    spaceWidth = getHeight() - size.y;
                    switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.TOP:
                            // 文字靠上显示
                            // 下边有调整时，需要额外增加一个下边距
                            if (dy2 != 0) {
                                dy1 = 0;
                                dy2 = spaceWidth;
                            } else {
                                dy1 = 0;
                                dy2 = 0;
                            }
                            break;
                        case Gravity.BOTTOM:
                            // 文字靠下显示
                            // 上边有调整时，需要额外增加一个上边距
                            if (dy1 != 0) {
                                dy1 = spaceWidth;
                                dy2 = 0;
                            } else {
                                dy1 = 0;
                                dy2 = 0;
                            }
                            break;
                        default:
                            // 文字居中显示
                            if (dy1 != 0 || dy2 != 0) {
                                // 有上边距或下边距的调整
                                dy2 = spaceWidth / 2;
                                dy1 = spaceWidth - dy2;
                            } else {
                                dy1 = 0;
                                dy2 = 0;
                            }
                            break;
                    }


                    // The wrap size measured above includes the current padding. Once padding
                    // fills the free space, a later pass finds zero space, all deltas become zero
                    // and setPadding is skipped, which ends the relayout cycle.
                    if (dx1 != 0 || dy1 != 0 || dx2 != 0 || dy2 != 0) {
                        setPadding(
                                Math.max(0, dx1 + getPaddingLeft()),
                                Math.max(0, dy1 + getPaddingTop()),
                                Math.max(0, dx2 + getPaddingRight()),
                                Math.max(0, dy2 + getPaddingBottom()));
                    }
                }
            } catch(Exception e) {
                // A failure while measuring or padding is printed and layout goes on; padding is
                // changed only if setPadding was reached.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text changes the wrap-content size, so a new layout pass recomputes the padding.
        if(adjustDrawablePadding && isPaddingOffsetRequired()) {
            requestLayout();
        }
    }

    /**
     * 是否自动调整Padding值。默认为true
     */
    public void setAdjustDrawablePadding(boolean adjust) {
        // Relayout happens only on a real change; turning the flag off does not remove padding
        // already added.
        if(adjustDrawablePadding != adjust) {
            adjustDrawablePadding = adjust;
            requestLayout();
        }
    }

}
