package com.syrovia.editor.label.control;

import app.editor.PropertyInfo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;

/**
 * 使用字体的控件（文本、条码的文字）
 * <p>
 * The font is named (FONT_NAME) and taken from FontManager, which knows the font files the app
 * has; a font it can't give is drawn in the system's default font. Sizes and spaces are in
 * millimetres.
 */
public abstract class FontControl extends ContentControl {

    /**
     * Where a text too wide for its box goes on to the next line.
     */
    public enum AutoReturnMode {
        /** Nowhere: one line per line of the text. */
        None,
        /** At any character. */
        Char,
        /** Between words; a word longer than the line is broken at a character. */
        Word
    }

    /**
     * The font of controls that name none. FontManager sets it to the cloud's default font.
     */
    public static String defaultFontName = LabelParam.fontNameKey.resolveString(null);

    /** The font's name; empty: defaultFontName. */
    public static final PropertyInfo FONT_NAME = new PropertyInfo(FontControl.class, "fontName", "", SETTING);
    /** The font size: the height of the font's em in millimetres. */
    public static final PropertyInfo FONT_HEIGHT = new PropertyInfo(FontControl.class, "fontHeight;fontSize", (double) LabelParam.fontHeightKey.resolveFloat(null), SETTING);
    /** Extra space between lines, in millimetres. */
    public static final PropertyInfo LINE_SPACE = new PropertyInfo(FontControl.class, "lineSpace", 0.0, SETTING);
    /** Extra space between characters, in millimetres. */
    public static final PropertyInfo CHAR_SPACE = new PropertyInfo(FontControl.class, "charSpace", 0.0, SETTING);
    public static final PropertyInfo AUTO_RETURN = new PropertyInfo(FontControl.class, "autoReturn", AutoReturnMode.values(), AutoReturnMode.Word, SETTING | BY_NAME);

    public FontControl(LabelParam param) {
        super(param);
    }

    public String getFontName() {
        String fontName = getStringValue(FONT_NAME);
        return StringUtils.isEmpty(fontName) ? defaultFontName : fontName;
    }

    public float getFontHeight() {
        return getFloat(FONT_HEIGHT);
    }

    public boolean setFontHeight(float value) {
        return setFloatValue(FONT_HEIGHT, value);
    }

    public float getLineSpace() {
        return getFloat(LINE_SPACE);
    }

    public float getCharSpace() {
        return getFloat(CHAR_SPACE);
    }

    public AutoReturnMode getAutoReturn() {
        return getEnumValue(AutoReturnMode.values(), AUTO_RETURN);
    }

    /**
     * The font from FontManager (the system's default when it has none by that name), in the
     * bold and italic of the text style.
     */
    public Typeface getTypeface() {
        Typeface typeface = FontManager.getFontTypeface(getFontName());
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        int style = getTextStyle();
        int typefaceStyle = ((style & STYLE_BOLD) != 0 ? Typeface.BOLD : 0) | ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
        return typefaceStyle != 0 ? Typeface.create(typeface, typefaceStyle) : typeface;
    }

    /**
     * A black paint for the control's text at printer pixels: font, size, style and character
     * space. Bold and italic the font lacks are drawn synthetically.
     */
    protected Paint createTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Typeface typeface = getTypeface();
        paint.setTypeface(typeface);
        float size = Math.max(px(getFontHeight()), 1f);
        paint.setTextSize(size);
        int style = getTextStyle();
        if ((style & STYLE_BOLD) != 0 && !typeface.isBold()) {
            paint.setFakeBoldText(true);
        }
        if ((style & STYLE_ITALIC) != 0 && !typeface.isItalic()) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setUnderlineText((style & STYLE_UNDERLINE) != 0);
        paint.setStrikeThruText((style & STYLE_STRIKEOUT) != 0);
        float charSpace = getCharSpace();
        if (charSpace != 0) {
            paint.setLetterSpacing(px(charSpace) / size);
        }
        return paint;
    }
}
