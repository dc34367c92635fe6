/*
 * Draws an on/off switch whose look depends on one value, progress, that runs from 0 to 1. A tap
 * reaches performClick, which flips checked, animates progress toward the new end and tells the
 * listener at once, before the animation ends. setChecked jumps progress straight to the end,
 * stops any running animation and tells no listener. onDraw blends the track colour between the
 * back colour and the on colour by progress and slides the thumb along the same fraction.
 */
package com.syrovia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch: a rounded track in the "on" colour or the "back" colour and a round
 * thumb that slides between the two ends. A tap toggles it and tells the listener; setChecked
 * from code does not.
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    /**
     * Length of the tap animation, in milliseconds.
     */
    protected static final long ANIMATION_DURATION = 200;

    protected int onColor;
    protected int backColor;
    protected int thumbColor;
    protected boolean checked;
    /**
     * Thumb position from 0 (off) to 1 (on); it follows checked, animated after a tap.
     */
    protected float progress;
    protected ValueAnimator animator;
    protected OnCheckedChangeListener onCheckedChangeListener;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onColor = getResources().getColor(R.color.switch_button_on_color);
        backColor = getResources().getColor(R.color.switch_button_back_color);
        thumbColor = getResources().getColor(R.color.switch_button_thumb_color);
        // Clickable is needed so that taps reach performClick, which does the toggling.
        setClickable(true);
    }

    /**
     * Colours of the track when on and when off.
     */
    public void setColor(int onColor, int backColor) {
        this.onColor = onColor;
        this.backColor = backColor;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (animator != null) {
            // Cancelled first, so a running tap animation cannot move progress away from the value
            // set below.
            animator.cancel();
        }
        this.checked = checked;
        progress = checked ? 1 : 0;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        toggleByUser();
        return super.performClick();
    }

    protected void toggleByUser() {
        checked = !checked;
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current progress, so a tap during an animation reverses from where the
        // thumb is. Example: at 0.4 on the way to 1, a tap animates 0.4 to 0 over the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
        // Called as the animation starts, not when it ends, so isChecked already returns the new
        // state.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wants 51 by 31 dp plus padding; at density 2 that is 102 by 62 px before padding.
        int width = (int) (51 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (31 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float trackHeight = bottom - top;
        // Nothing is drawn when the padding leaves no room.
        if (right <= left || trackHeight <= 0) {
            return;
        }
        // A disabled switch is drawn at half strength.
        int alpha = isEnabled() ? 255 : 128;

        rect.set(left, top, right, bottom);
        paint.setColor(blend(backColor, onColor, progress));
        // Scales the colour's own alpha. Example: opaque colour 255 while disabled gives 255 * 128
        // / 255 = 128.
        paint.setAlpha(Color.alpha(paint.getColor()) * alpha / 255);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);

        // Example: a track 62 px high gives inset 3.875 and radius 27.125, and the thumb centre
        // moves from left + 31 to right - 31.
        float inset = trackHeight / 16;
        float radius = trackHeight / 2 - inset;
        float startX = left + inset + radius;
        float endX = right - inset - radius;
        paint.setColor(thumbColor);
        paint.setAlpha(Color.alpha(thumbColor) * alpha / 255);
        canvas.drawCircle(startX + (endX - startX) * progress, top + trackHeight / 2, radius, paint);
    }

    /**
     * Mixes each ARGB channel linearly and truncates. Example: ratio 0.5 between channel values 0
     * and 255 gives 127.
     */
    protected static int blend(int from, int to, float ratio) {
        float inverse = 1 - ratio;
        return Color.argb(
                (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                (int) (Color.red(from) * inverse + Color.red(to) * ratio),
                (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
    }
}
