/*
 * Tints the image view's drawable with a color-matrix filter chosen by view state. Per-state
 * lighting colors and a foreground color come from styled attributes with color-resource defaults.
 * When the drawable state changes and the drawable is not itself stateful, drawableStateChanged
 * picks the state's color, blends it with the foreground color through blendColors, and applies a
 * filter from createColorFilter, which caches filters by color in one static map shared by every
 * instance. appliedColor remembers the last chosen state color so the filter is rebuilt only on
 * change.
 */
package com.syrovia.view.ios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.common.ColorArray;
import com.syrovia.view.ColorRes;
import com.syrovia.view.DzImageView;
import com.syrovia.view.StyleableIdResources;

import java.util.HashMap;

public class IOSImageView extends DzImageView {

    public IOSImageView(Context context) {
        this(context, null);
    }

    public IOSImageView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public IOSImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        TypedArray a = context.obtainStyledAttributes(set, StyleableIdResources.IOSImageView);
        Resources res = context.getResources();
        foregroundColor = a.getColor(StyleableIdResources.IOSImageView_foregroundColor, res.getColor(ColorRes.iOS_foregroundColor));
        lightingColorNormal = a.getColor(StyleableIdResources.IOSImageView_lightingColorNormal, res.getColor(ColorRes.iOS_lightingColorNormal));
        lightingColorPressed = a.getColor(StyleableIdResources.IOSImageView_lightingColorPressed, res.getColor(ColorRes.iOS_lightingColorPressed));
        lightingColorFocused = a.getColor(StyleableIdResources.IOSImageView_lightingColorFocused, res.getColor(ColorRes.iOS_lightingColorFocused));
        lightingColorSelected = a.getColor(StyleableIdResources.IOSImageView_lightingColorSelected, res.getColor(ColorRes.iOS_lightingColorSelected));
        lightingColorDisabled = a.getColor(StyleableIdResources.IOSImageView_lightingColorDisabled, res.getColor(ColorRes.iOS_lightingColorDisabled));
        a.recycle();
    }

    /**
     * 根据颜色“滤镜”来计算叠加后的颜色
     */
    public static int blendColors(int color1, int color2) {
        if ((color1 & 0x00FFFFFF) == 0x00010101) {
            int gray = ColorArray.luminance(color2);
            return Color.argb(Color.alpha(color1) * Color.alpha(color2) / 0xFF, gray, gray, gray);
        } else if ((color2 & 0x00FFFFFF) == 0x00010101) {
            int gray = ColorArray.luminance(color1);
            return Color.argb(Color.alpha(color1) * Color.alpha(color2) / 0xFF, gray, gray, gray);
        } else if (color1 == -1) {
            // “滤镜”颜色1为白色，直接返回原始颜色2
            return color2;
        } else if (color2 == -1) {
            // 原始颜色2为白色，直接返回“滤镜”颜色1
            return color1;
        } else {
            return Color.argb(Color.alpha(color1) * Color.alpha(color2) / 0xFF,
                    Color.red(color1) * Color.red(color2) / 0xFF,
                    Color.green(color1) * Color.green(color2) / 0xFF,
                    Color.blue(color1) * Color.blue(color2) / 0xFF);
        }
    }

    /**
     * 根据颜色“滤镜”来构造一个 ColorFilter
     */
    public static ColorFilter createColorFilter(int color) {
        // Opaque white means no tint, and the null result makes setColorFilter clear any filter.
        if (color == -1) {
            return null;
        }

        synchronized (filterCache) {
            if (filterCache.containsKey(color)) {
                return filterCache.get(color);
            }
        }

        // The filter is built outside the lock, so two callers may both build one for the same
        // color; the later put simply replaces the entry.
        ColorFilter filter;
        if ((color & 0x00FFFFFF) == 0x00010101) {
            ColorMatrix cm = new ColorMatrix();
            // 去色
            cm.setSaturation(0.f);

            // 透明通道按颜色的透明度缩放
            float[] matrix = cm.getArray();
            // ColorMatrix is 4x5 row-major, so index 18 is the alpha row's alpha factor; the gray
            // marker's alpha byte scales output alpha.
            matrix[18] = ((color >>> 24) & 0xFF) / 255.0F;

            filter = new ColorMatrixColorFilter(cm);
        } else {
            // 色彩倍增，透明通道按颜色的透明度缩放
            filter = new ColorMatrixColorFilter(new float[] {
                    ((color >>> 16) & 0xFF) / 255.0F, 0.f, 0.f, 0.f, 0.f,
                    0.f, ((color >>> 8) & 0xFF) / 255.0F, 0.f, 0.f, 0.f,
                    0.f, 0.f, ((color >>> 0) & 0xFF) / 255.0F, 0.f, 0.f,
                    0.f, 0.f, 0.f, ((color >>> 24) & 0xFF) / 255.0F, 0.f
            });
        }

        synchronized (filterCache) {
            filterCache.put(color, filter);
            return filter;
        }
    }

    /**
     * Static and shared by all instances, so every access is synchronized on the map itself.
     */
    @SuppressLint("UseSparseArrays")
    protected static final HashMap<Integer, ColorFilter>
        filterCache = new HashMap<Integer, ColorFilter>(7);

    /**
     * When false, drawableStateChanged returns before tinting and the last applied filter stays in
     * place.
     */
    protected boolean drawableStateChangeable = true;

    /**
     * 是否可以改变 Drawable 内部的状态
     */
    public boolean isDrawableStateChangeable() { return drawableStateChangeable; }

    public void setDrawableStateChangeable(boolean changeable) { this.drawableStateChangeable = changeable; }

    /**
     * Zero is the reset value, so a chosen state color of 0 compares equal to it and leaves the
     * current filter unchanged.
     */
    protected int appliedColor = 0;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (!isDrawableStateChangeable()) {
            return;
        }

        Drawable drawable = getDrawable();
        // Stateful drawables follow the state on their own, so only non-stateful ones get the
        // filter.
        if (drawable != null && !drawable.isStateful()) {
            int[] state = getDrawableState();
            int color;
            // Disabled wins whatever its value; pressed, focused and selected are checked in that
            // order and skipped when their color is 0; normal is the fallback. An enabled, pressed
            // and selected view with a nonzero pressed color uses the pressed color.
            if (!StateSet.stateSetMatches(ENABLED_STATE_SET, state)) {
                color = lightingColorDisabled;
            } else if (lightingColorPressed != 0 && StateSet.stateSetMatches(PRESSED_STATE_SET, state)) {
                color = lightingColorPressed;
            } else if (lightingColorFocused != 0 && StateSet.stateSetMatches(FOCUSED_STATE_SET, state)) {
                color = lightingColorFocused;
            } else if (lightingColorSelected != 0 && StateSet.stateSetMatches(SELECTED_STATE_SET, state)) {
                color = lightingColorSelected;
            } else {
                color = lightingColorNormal;
            }

            if (color != appliedColor) {
                appliedColor = color;
                setColorFilter(createColorFilter(blendColors(color, foregroundColor)));
            }
        }
    }

    @Override
    public void refreshDrawableState() {
        // Resetting before super makes the drawableStateChanged call that
        // View.refreshDrawableState triggers rebuild the filter even if the state color is
        // unchanged.
        appliedColor = 0;
        super.refreshDrawableState();
    }

    /// 颜色“滤镜”的原始颜色
    protected int foregroundColor;

    public int getForegroundColor() { return foregroundColor; }

    public void setForegroundColor(int color) {
        if (foregroundColor != color) {
            foregroundColor = color;
            // The state color may be unchanged while the blended result differs, so appliedColor
            // is cleared to force a rebuild.
            appliedColor = 0;
            drawableStateChanged();
        }
    }

    /// 各状态对应的颜色“滤镜”
    protected int lightingColorNormal;
    protected int lightingColorPressed;
    protected int lightingColorFocused;
    protected int lightingColorSelected;
    protected int lightingColorDisabled;

    public int getLightingColorDisabled() { return lightingColorDisabled; }
    public int getLightingColorFocused() { return lightingColorFocused; }
    public int getLightingColorNormal() { return lightingColorNormal; }
    public int getLightingColorPressed() { return lightingColorPressed; }
    public int getLightingColorSelected() { return lightingColorSelected;  }

    /**
     * These setters do not clear appliedColor, so the filter is rebuilt only when the color now
     * chosen for the current state differs from the last applied one.
     */
    public void setLightingColorDisabled(int color) {
        if (lightingColorDisabled != color) {
            lightingColorDisabled = color;
            drawableStateChanged();
        }
    }
    public void setLightingColorFocused(int color) {
        if (lightingColorFocused != color) {
            lightingColorFocused = color;
            drawableStateChanged();
        }
    }
    public void setLightingColorNormal(int color) {
        if (lightingColorNormal != color) {
            lightingColorNormal = color;
            drawableStateChanged();
        }
    }
    public void setLightingColorPressed(int color) {
        if (lightingColorPressed != color) {
            lightingColorPressed = color;
            drawableStateChanged();
        }
    }
    public void setLightingColorSelected(int color) {
        if (lightingColorSelected != color) {
            lightingColorSelected = color;
            drawableStateChanged();
        }
    }
}
