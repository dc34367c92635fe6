/*
 * Wraps one float and compares it with other numbers by tolerance rather than exact bits. Static
 * helpers turn Float, Double, Integer, String and the value fields of FloatValue, ByteUtils and
 * StringUtils into a float or a new FloatValue. When the input is null, of another type or
 * unparsable, they fall back to a default or to null. Equality and toString both read
 * getPrecision(), which is the index into PRECISIONS for the tolerance and the digit count for
 * formatting, so a subclass that overrides it changes both together.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.util.Locale;

public class FloatValue {
    /**
     * Index p holds 10^-(p+1), so any precision used as an index must lie in 0..9 or the lookup
     * throws ArrayIndexOutOfBoundsException; precision 2 gives a tolerance of 0.001.
     */
    protected static final float[] PRECISIONS = {0.1f, 0.01f, 0.001f, 1.0E-4f, 1.0E-5f, 1.0E-6f, 1.0E-7f, 1.0E-8f, 1.0E-9f, 1.0E-10f};
    public float value;

    public FloatValue() {
    }

    public FloatValue(float value) {
        this.value = value;
    }

    /**
     * With 2, the isEqualTo family uses a tolerance of 0.001 while toString shows two decimals, so
     * 1.0004 equals 1.0 and both print "1.00".
     */
    public int getPrecision() {
        return 2;
    }

    public String format(int precision) {
        return formatFloat(this.value, precision);
    }

    @Override
    public String toString() {
        return formatFloat(this.value, getPrecision());
    }

    /**
     * Subtracts in double so the float difference is not rounded before the test; values closer
     * than PRECISIONS[precision] give 0, otherwise the sign decides. With precision 1 (tolerance
     * 0.01), compare(2.5f, 2.495f, 1) gives 0 and compare(2.5f, 2.4f, 1) gives 1.
     */
    public static int compare(float value1, float value2, int precision) {
        double d = (double) value1 - value2;
        float f = PRECISIONS[precision];
        if (Math.abs(d) < f) {
            return 0;
        }
        return d > 0.0d ? 1 : -1;
    }

    /**
     * Never throws for unknown types: null, unsupported types and strings that do not parse all
     * return defaultValue. A Double is narrowed to float, so digits beyond float precision are
     * lost and values beyond float range become infinite.
     */
    public static float toFloat(Object value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof FloatValue) {
            return ((FloatValue) value).value;
        }
        if (value instanceof Float) {
            return ((Float) value).floatValue();
        }
        if (value instanceof Double) {
            return ((Double) value).floatValue();
        }
        if (value instanceof ByteUtils) {
            return (float) ((ByteUtils) value).value;
        }
        if (value instanceof Integer) {
            return ((Integer) value).floatValue();
        }
        if (value instanceof StringUtils) {
            return parseFloatOr(((StringUtils) value).value, defaultValue);
        }
        if (value instanceof String) {
            return parseFloatOr((String) value, defaultValue);
        }
        return defaultValue;
    }

    /**
     * TextUtils.isEmpty covers both null and "", and any parse exception also yields the default,
     * so parseFloatOr("abc", 5f) returns 5f.
     */
    public static float parseFloatOr(String str, float defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Every supported input yields a new instance, even a FloatValue, so changing the public value
     * of the result leaves the argument alone. Null, unsupported types and unparsable text give
     * null.
     */
    public static FloatValue valueOf(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FloatValue) {
            return new FloatValue(((FloatValue) object).value);
        }
        if (object instanceof Float) {
            return new FloatValue(((Float) object).floatValue());
        }
        if (object instanceof Double) {
            return new FloatValue(((Double) object).floatValue());
        }
        if (object instanceof ByteUtils) {
            return new FloatValue((float) ((ByteUtils) object).value);
        }
        if (object instanceof Integer) {
            return new FloatValue(((Integer) object).floatValue());
        }
        // A StringUtils whose text fails to parse falls through to the String check, which it does
        // not match, and ends at the final null.
        if (object instanceof StringUtils) {
            try {
                return new FloatValue(Float.parseFloat(((StringUtils) object).value));
            } catch (Exception e) {
            }
        }
        if (object instanceof String) {
            try {
                return new FloatValue(Float.parseFloat((String) object));
            } catch (Exception e2) {
                return null;
            }
        }
        return null;
    }

    /**
     * Locale.ENGLISH keeps the decimal separator a dot whatever the device locale; precision is
     * the digit count after it, so formatFloat(3.14159f, 2) gives "3.14".
     */
    public static String formatFloat(float value, int precision) {
        return String.format(Locale.ENGLISH, "%." + precision + "f", Float.valueOf(value));
    }

    /**
     * Unlike compare, the difference is taken in float, and the test is strict, so a gap not below
     * the tolerance counts as unequal.
     */
    public static boolean isEqualWithin(float value1, float value2, int precision) {
        return Math.abs(value1 - value2) < PRECISIONS[precision];
    }

    public boolean isEqualTo(FloatValue other) {
        if (other == null) {
            return false;
        }
        return isEqualWithin(this.value, other.value, getPrecision());
    }

    public boolean isEqualToDouble(ByteUtils other) {
        if (other == null) {
            return false;
        }
        return isEqualWithin(this.value, (float) other.value, getPrecision());
    }

    public boolean isEqualToBoxedDouble(Double other) {
        if (other == null) {
            return false;
        }
        return isEqualWithin(this.value, other.floatValue(), getPrecision());
    }

    /**
     * Dispatches on the argument's runtime type, so a FloatValue can equal a Float, Integer or
     * numeric string within the tolerance; other types fall back to Object identity. Because of
     * the tolerance, equality is not transitive: 1.0 and 1.0009 are equal, and so are 1.0009 and
     * 1.0018, but 1.0 and 1.0018 are not.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other instanceof FloatValue) {
            return isEqualTo((FloatValue) other);
        }
        if (other instanceof Float) {
            return isEqualToFloat((Float) other);
        }
        if (other instanceof Double) {
            return isEqualToBoxedDouble((Double) other);
        }
        if (other instanceof ByteUtils) {
            return isEqualToDouble((ByteUtils) other);
        }
        if (other instanceof Integer) {
            return isEqualToInteger((Integer) other);
        }
        if (other instanceof StringUtils) {
            return isEqualToString(((StringUtils) other).value);
        }
        if (other instanceof String) {
            return isEqualToString((String) other);
        }
        return super.equals(other);
    }

    public boolean isEqualToFloat(Float other) {
        if (other == null) {
            return false;
        }
        return isEqualWithin(this.value, other.floatValue(), getPrecision());
    }

    public boolean isEqualToInteger(Integer other) {
        if (other == null) {
            return false;
        }
        return isEqualWithin(this.value, other.floatValue(), getPrecision());
    }

    /**
     * Empty, null or unparsable text compares as unequal instead of throwing.
     */
    public boolean isEqualToString(String other) {
        if (TextUtils.isEmpty(other)) {
            return false;
        }
        try {
            return isEqualWithin(this.value, Float.parseFloat(other), getPrecision());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equality is within a tolerance, so only a constant keeps equal objects on one hash.
        return 0;
    }

    public FloatValue(double other) {
        this.value = (float) other;
    }

    /**
     * A null argument leaves value at its default 0, and the Float and Double overloads below do
     * the same.
     */
    public FloatValue(FloatValue other) {
        if (other != null) {
            this.value = other.value;
        }
    }

    public FloatValue(Float other) {
        if (other != null) {
            this.value = other.floatValue();
        }
    }

    public FloatValue(Double other) {
        if (other != null) {
            this.value = other.floatValue();
        }
    }

    public FloatValue(int other) {
        this.value = other;
    }
}
