/*
 * Text view that recolors its text and compound drawables according to view state.
 * drawableStateChanged picks one lighting color by priority (disabled, pressed, focused, selected,
 * normal), blends it into the recorded base text color, and sets it as a color filter on
 * non-stateful drawables. appliedColor caches the last color so this work is done only when the
 * color changes. refreshDrawableState, and the text color and drawable setters that call it, reset
 * that cache to force a reapply.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.view.DzMarqueeView;
import com.syrovia.view.R;

/**
 * 支持iOS的显示平台的文字显示视图。
 *
 */
public class IOSTextView extends DzMarqueeView {
    // 是否支持跟随视图状态的变化而改变状态
    protected boolean drawableStateChangeable = true;

    // 原文字颜色（用于在refreshDrawableState时，同步修改文字颜色）
    protected int textColor;

    // 当前应用的颜色
    protected int appliedColor = 0;

    // 正常点亮效果的前景色（包括文字和图标）
    protected int lightingColorNormal;

    // 按下点亮效果的前景色（包括文字和图标）
    protected int lightingColorPressed;

    // 聚焦点亮效果的前景色（包括文字和图标）
    protected int lightingColorFocused;

    // 选中点亮效果的前景色（包括文字和图标）
    protected int lightingColorSelected;

    // 无效点亮效果的前景色（包括文字和图标）
    protected int lightingColorDisabled;

    public IOSTextView(Context context) {
        this(context, null);
    }

    public IOSTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lighting colors come from the IOSImageView styleable, and each falls back to the
        // matching resource color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSImageView);

        // 设置默认亮暗色
        Resources res = context.getResources();

        int lightingColorNormal = res.getColor(R.color.iOS_lightingColorNormal);
        this.lightingColorNormal = a.getColor(R.styleable.IOSImageView_lightingColorNormal, lightingColorNormal);

        int lightingColorPressed = res.getColor(R.color.iOS_lightingColorPressed);
        this.lightingColorPressed = a.getColor(R.styleable.IOSImageView_lightingColorPressed, lightingColorPressed);

        int lightingColorFocused = res.getColor(R.color.iOS_lightingColorFocused);
        this.lightingColorFocused = a.getColor(R.styleable.IOSImageView_lightingColorFocused, lightingColorFocused);

        int lightingColorSelected = res.getColor(R.color.iOS_lightingColorSelected);
        this.lightingColorSelected = a.getColor(R.styleable.IOSImageView_lightingColorSelected, lightingColorSelected);

        int lightingColorDisabled = res.getColor(R.color.iOS_lightingColorDisabled);
        this.lightingColorDisabled = a.getColor(R.styleable.IOSImageView_lightingColorDisabled, lightingColorDisabled);

        // After recycling, the current colors go back through the overriding setTextColor, so
        // textColor is recorded when they are not stateful and the state colors are applied.
        a.recycle();

        // 默认所有状态都共用原文字颜色
        setTextColor(getTextColors());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // If this runs during the superclass constructor, this class's field initializers have not
        // run, so drawableStateChangeable is still false and this returns early.
        if (!isDrawableStateChangeable()) {
            return;
        }

        int enabledFb[] = ENABLED_STATE_SET;
        int pressedFb[] = PRESSED_STATE_SET;
        int focusedFb[] = FOCUSED_STATE_SET;
        int selectedFb[] = SELECTED_STATE_SET;

        int color = lightingColorNormal;
        // Disabled wins over every other state. Pressed, focused and selected count only when
        // their color is not 0, so a 0 color lets the next state in order decide; for example,
        // pressed and selected with a pressed color of 0 uses the selected color.
        if (!StateSet.stateSetMatches(enabledFb, getDrawableState())) {
            // 如果按钮无效，就用暗色
            color = lightingColorDisabled;

        } else if (lightingColorPressed != 0 && StateSet.stateSetMatches(pressedFb, getDrawableState())) {
            color = lightingColorPressed;

        } else if (lightingColorFocused != 0 && StateSet.stateSetMatches(focusedFb, getDrawableState())) {
            color = lightingColorFocused;

        } else if (lightingColorSelected != 0 && StateSet.stateSetMatches(selectedFb, getDrawableState())) {
            color = lightingColorSelected;
        }

        // Skips repeated work when the state changes but the chosen color does not.
        if (color != appliedColor) {
            appliedColor = color;
            ColorFilter colorFilter = IOSImageView.createColorFilter(color);

            ColorStateList displayTextColor = getTextColors();
            // A stateful text color list is left as set; otherwise the base textColor is blended
            // with the chosen color. super.setTextColor is used so that textColor keeps the base
            // value rather than the blended one.
            if (displayTextColor == null || !displayTextColor.isStateful()) {
                super.setTextColor(IOSImageView.blendColors(this.textColor, color));
            }

            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null && drawables.length > 0) {
                for (Drawable drawable : drawables) {
                    // Stateful drawables are skipped and keep handling their own states.
                    if (drawable != null && !drawable.isStateful()) {
                        // 修改图标颜色
                        drawable.setColorFilter(colorFilter);
                    }
                }
            }
        }
    }

    public boolean isDrawableStateChangeable() {
        return drawableStateChangeable;
    }

    /**
     * 取图标无效状态的点亮颜色
     *
     * @return 返回无效点亮效果的前景色
     *
     * @see #setLightingColorDisabled
     */
    public int getLightingColorDisabled() {
        return lightingColorDisabled;
    }

    /**
     * 取图标聚焦状态的点亮颜色
     *
     * @return 返回聚焦点亮效果的前景色
     *
     * @see #setLightingColorFocused
     */
    public int getLightingColorFocused() {
        return lightingColorFocused;
    }

    /**
     * 取图标正常状态的点亮颜色
     *
     * @return 返回正常点亮效果的前景色
     *
     * @see #setLightingColorNormal
     */
    public int getLightingColorNormal() {
        return lightingColorNormal;
    }

    /**
     * 取图标按下状态的点亮颜色
     *
     * @return 返回按下点亮效果的前景色
     *
     * @see #setLightingColorPressed
     */
    public int getLightingColorPressed() {
        return lightingColorPressed;
    }

    /**
     * 取图标选中状态的点亮颜色
     *
     * @return 返回选中点亮效果的前景色
     *
     * @see #setLightingColorSelected
     */
    public int getLightingColorSelected() {
        return lightingColorSelected;
    }

    @Override
    public void refreshDrawableState() {
        // Resetting to 0 makes the next drawableStateChanged reapply its color even when the state
        // itself has not changed.
        appliedColor = 0;
        super.refreshDrawableState();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // mutate() gives each drawable its own state, so the color filter set later does not reach
        // other users of the same drawable; the refresh then colors the new drawables.
        super.setCompoundDrawables(left != null ? left.mutate() : left, top != null ? top.mutate() : top,
                right != null ? right.mutate() : right, bottom != null ? bottom.mutate() : bottom);
        refreshDrawableState();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Same handling as setCompoundDrawables, for start and end drawables.
        super.setCompoundDrawablesRelative(start != null ? start.mutate() : start, top != null ? top.mutate() : top,
                end != null ? end.mutate() : end, bottom != null ? bottom.mutate() : bottom);
        refreshDrawableState();
    }

    /**
     * When false, drawableStateChanged leaves text and drawable colors as they are.
     */
    public void setDrawableStateChangeable(boolean changeable) {
        this.drawableStateChangeable = changeable;
    }

    /**
     * 设置图标无效状态的点亮颜色
     *
     * @param lightingColorDisabled
     *            新的点亮颜色
     * @see #getLightingColorDisabled
     */
    public void setLightingColorDisabled(int lightingColorDisabled) {
        // Calls drawableStateChanged directly without resetting appliedColor, so the new color
        // shows only if it changes the color chosen for the current state. The other lighting
        // setters below follow the same rule.
        if (this.lightingColorDisabled != lightingColorDisabled) {
            this.lightingColorDisabled = lightingColorDisabled;
            drawableStateChanged();
        }
    }

    /**
     * 设置图标聚焦状态的点亮颜色
     *
     * @param lightingColorFocused
     *            新的点亮颜色
     * @see #getLightingColorFocused
     */
    public void setLightingColorFocused(int lightingColorFocused) {
        if (this.lightingColorFocused != lightingColorFocused) {
            this.lightingColorFocused = lightingColorFocused;
            drawableStateChanged();
        }
    }

    /**
     * 设置图标正常状态的点亮颜色
     *
     * @param lightingColorNormal
     *            新的点亮颜色
     * @see #getLightingColorNormal
     */
    public void setLightingColorNormal(int lightingColorNormal) {
        if (this.lightingColorNormal != lightingColorNormal) {
            this.lightingColorNormal = lightingColorNormal;
            drawableStateChanged();
        }
    }

    /**
     * 设置图标按下状态的点亮颜色
     *
     * @param lightingColorPressed
     *            新的点亮颜色
     * @see #getLightingColorPressed
     */
    public void setLightingColorPressed(int lightingColorPressed) {
        if (this.lightingColorPressed != lightingColorPressed) {
            this.lightingColorPressed = lightingColorPressed;
            drawableStateChanged();
        }
    }

    /**
     * 设置图标选中状态的点亮颜色
     *
     * @param lightingColorSelected
     *            新的点亮颜色
     * @see #getLightingColorSelected
     */
    public void setLightingColorSelected(int lightingColorSelected) {
        if (this.lightingColorSelected != lightingColorSelected) {
            this.lightingColorSelected = lightingColorSelected;
            drawableStateChanged();
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        // 修改原文字颜色
        textColor = color;
        // The plain color becomes the base for blending, then the refresh forces the state color
        // to be reapplied.
        refreshDrawableState();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        // 修改原文字颜色
        if (colors != null && !colors.isStateful()) {
            // Only a non-stateful list gives a base color; for a stateful list, textColor keeps
            // its previous value and drawableStateChanged leaves the text color alone.
            textColor = colors.getDefaultColor();
        }
        refreshDrawableState();
    }
}
