/*
 * A FloatValue whose precision is fixed at 3, with extra display formatting for the label editor.
 * format always starts from two decimals via super.format(2). Simple strips trailing zeros and a
 * dangling point, Normal_MM appends the str_mm resource string after a space, and Normal leaves
 * the text unchanged.
 */
package com.syrovia.editor.label.utils;

import app.resources.StringResourceIds;

import com.syrovia.common.FloatValue;
import com.syrovia.view.ResourceUtils;

@SuppressWarnings("UnusedDeclaration")
public class EditorLength extends FloatValue {
    public static final EditorLength DEFAULT = new EditorLength();

    @Override
    public int getPrecision() {
        return 3;
    }

    public static boolean nearlyEquals(float a, float b) {

        return isEqualWithin(a, b, 3);

    }

    public static String formatFixed2(float f) {
        return formatFloat(f, 2);
    }

    public static String formatFixed3(float f) {
        return formatFloat(f, 3);
    }

    public enum ShownType {
        Simple, Normal, Normal_MM
    }

    /**
     * Read from resources when each instance is constructed, including DEFAULT, which is built
     * when the class loads.
     */
    public String unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);

    public String toSimpleString() {
        return format(ShownType.Simple);
    }

    public String format(ShownType bs) {
        String s = super.format(2);
        switch (bs) {
            case Simple:
                // Strip trailing zeros and a dangling decimal point
                if (s.indexOf('.') > 0) {
                    while (s.endsWith("0")) {
                        s = s.substring(0, s.length() - 1);
                    }
                    if (s.endsWith(".")) {
                        s = s.substring(0, s.length() - 1);
                    }
                }
                break;
            case Normal_MM:
                s += unitSuffix;
                break;
        }
        return s;
    }

    public EditorLength() {
    }

    public EditorLength(FloatValue m) {
        super(m);
    }

    public EditorLength(float values) {
        super(values);
    }

    public EditorLength(double values) {
        super(values);
    }

    public EditorLength(Object o) {
        super(FloatValue.valueOf(o));
    }

}
