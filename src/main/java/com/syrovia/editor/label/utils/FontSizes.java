/*
 * Converts between millimetres and points and snaps font sizes to a fixed ascending table of
 * preset sizes. Each FontSize holds a numeric size and a display label. The label is normally the
 * number with one decimal place, minus a trailing ".0". Outside English it is taken from a
 * localized resource when one is given and non-empty. findIndex binary-searches SIZES, comparing
 * sizes with precision argument 1. toDisplayString, roundUp and roundDown build on findIndex
 * together with the isBelowMax and isAboveMin range checks, so SIZES must stay sorted by size.
 */
package com.syrovia.editor.label.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.resources.StringResourceIds;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;

import java.util.Arrays;
import java.util.Comparator;
import com.syrovia.common.FloatValue;

public class FontSizes {

    // Converts millimetres to points, never below 3 pt
    public static float mmToPt(float mm) {
        // For example, 10 mm gives 10*72/25.4, about 28.35 pt, while 1 mm gives about 2.83 and is
        // clamped to 3.
        return Math.max((float) (mm * 72 / 25.4), 3f);
    }

    public static float ptToMmValue(double pt) {
        return ptToMm((float) pt);
    }

    public static float ptToMm(float pt) {
        // Inverse of mmToPt but without the clamp: 72 pt gives 25.4 mm, and 1 mm converted there
        // and back gives 3 pt, about 1.06 mm, not 1.
        return (float) (pt * 25.4 / 72);

    }

    public static class FontSize {
        public final float size;
        protected final String label;

        public FontSize(float f) {
            super();
            size = f;
            // Both fields are final, so the label is fixed when the size is set and cannot drift
            // from it later.
            label = formatLabel(f);
        }

        public FontSize(double f) {
            this((float) f);
        }

        @SuppressLint("DefaultLocale")
        protected static String formatLabel(float f) {
            String s = FloatValue.formatFloat(f, 1);
            // Whole numbers show without decimals, for example "12.0" becomes "12", while "10.5"
            // is kept.
            return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        }

        @Override
        public String toString() {
            return label;
        }

        // Uses the localized name from the resource unless the language is English
        public FontSize(float f, Object res) {
            super();
            size = f;
            // label is final, so each branch assigns it exactly once; a null-or-empty resource
            // string falls back to the numeric label.
            switch (DzApplication.getLanguage()) {
                case ENGLISH: {
                    label = formatLabel(f);
                }
                break;
                default: {
                    String s = ResourceUtils.asString(res);
                    label = TextUtils.isEmpty(s) ? formatLabel(f) : s;
                }
                break;
            }
        }

        public FontSize(double f, Object res) {
            this((float) f, res);
        }

    }

    /**
     * Sorted ascending from 5.5 to 300; findIndex binary-searches this array, so any new entry
     * must keep that order. Entries with a resource id may show a localized name instead of the
     * number.
     */
    public static final FontSize[] SIZES = {
            new FontSize(5.5, StringResourceIds.DzLabelEditor_font_pound_5_5),
            new FontSize(6),
            new FontSize(6.5, StringResourceIds.DzLabelEditor_font_pound_6_5),
            new FontSize(7),
            new FontSize(7.5, StringResourceIds.DzLabelEditor_font_pound_7_5),
            new FontSize(8),
            new FontSize(8.5),
            new FontSize(9, StringResourceIds.DzLabelEditor_font_pound_9_0),
            new FontSize(9.5),
            new FontSize(10),
            new FontSize(10.5, StringResourceIds.DzLabelEditor_font_pound_10_5),
            new FontSize(11),
            new FontSize(12, StringResourceIds.DzLabelEditor_font_pound_12_0),
            new FontSize(13),
            new FontSize(14, StringResourceIds.DzLabelEditor_font_pound_14_0),
            new FontSize(15, StringResourceIds.DzLabelEditor_font_pound_15_0),
            new FontSize(16, StringResourceIds.DzLabelEditor_font_pound_16_0),
            new FontSize(17),
            new FontSize(18, StringResourceIds.DzLabelEditor_font_pound_18_0),
            new FontSize(19),
            new FontSize(20),
            new FontSize(21),
            new FontSize(22, StringResourceIds.DzLabelEditor_font_pound_22_0),
            new FontSize(24, StringResourceIds.DzLabelEditor_font_pound_24_0),
            new FontSize(26, StringResourceIds.DzLabelEditor_font_pound_26_0),
            new FontSize(28),
            new FontSize(30),
            new FontSize(32),
            new FontSize(36, StringResourceIds.DzLabelEditor_font_pound_36_0),
            new FontSize(40),
            new FontSize(42, StringResourceIds.DzLabelEditor_font_pound_42_0),
            new FontSize(44),
            new FontSize(48),
            new FontSize(50),
            new FontSize(52),
            new FontSize(54, StringResourceIds.DzLabelEditor_font_pound_54_0),
            new FontSize(56),
            new FontSize(60),
            new FontSize(64),
            new FontSize(68),
            new FontSize(70),
            new FontSize(72),
            new FontSize(76),
            new FontSize(80),
            new FontSize(84),
            new FontSize(88),
            new FontSize(92),
            new FontSize(96),
            new FontSize(100),
            new FontSize(110),
            new FontSize(120),
            new FontSize(130),
            new FontSize(140),
            new FontSize(150),
            new FontSize(160),
            new FontSize(170),
            new FontSize(180),
            new FontSize(190),
            new FontSize(200),
            new FontSize(210),
            new FontSize(220),
            new FontSize(230),
            new FontSize(240),
            new FontSize(250),
            new FontSize(260),
            new FontSize(270),
            new FontSize(280),
            new FontSize(290),
            new FontSize(300),
    };

    public static boolean isBelowMax(float value) {
        // Uses the same FloatValue.compare precision argument as findIndex, so both agree on which
        // values match a listed size.
        return FloatValue.compare(value, SIZES[SIZES.length - 1].size, 1) < 0;
    }

    public static boolean isAboveMin(float value) {
        // Strictly greater than the first size, 5.5, under the same comparison; a value that
        // compares equal to 5.5 counts as not above.
        return FloatValue.compare(value, SIZES[0].size, 1) > 0;
    }

    // Binary search result: index of the size, or negative insertion point when not listed
    public static int findIndex(float value) {
        // The key has no resource and only its size is used by the comparator.
        FontSize key = new FontSize(value);
        return Arrays.binarySearch(SIZES, key, new Comparator<FontSize>() {

            @Override
            public int compare(FontSize x, FontSize y) {
                return FloatValue.compare(x.size, y.size, 1);
            }

        });
    }

    public static String toDisplayString(float value) {
        int index = findIndex(value);
        // Listed sizes show their table label, which may be localized; unlisted values fall back
        // to the numeric label.
        return index >= 0 ? SIZES[index].toString() : FontSize.formatLabel(value);
    }

    public static float roundUp(float value) {
        // A value that does not compare below 300 returns the top size.
        if (!isBelowMax(value)) {
            return SIZES[SIZES.length - 1].size;
        } else {
            int index = findIndex(value);
            if (index < 0) {
                // Not listed: -index - 1 is the insertion point, the first larger size; 11.5 gives
                // -13 from the search, insertion point 12, size 12.
                index = -index - 1;
            } else {
                // Listed: step to the next entry, so 12 at index 12 rounds up to 13.
                ++index;
            }
            // The clamp keeps the index inside the table.
            return SIZES[index >= SIZES.length ? SIZES.length - 1 : index].size;
        }
    }

    public static float roundDown(float value) {
        if (!isAboveMin(value)) {
            return SIZES[0].size;
        } else {
            int index = findIndex(value);
            if (index < 0) {
                // -index - 2 is the entry just below the insertion point; 11.5 gives insertion
                // point 12, so index 11, size 11.
                index = -index - 2;
            } else {
                // Listed: step to the previous entry, so 12 rounds down to 11.
                --index;
            }
            // The clamp keeps the index from going below the first entry.
            return SIZES[index < 0 ? 0 : index].size;
        }
    }

}
