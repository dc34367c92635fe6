/*
 * Converters turn a loose property value into a typed object with convert and into text with
 * toText; the base toText uses toString and maps null to null. Each subclass parses through a
 * helper type (ByteUtils, FloatValue, LooseBoolean, ColorArray or EnumUtil). When parsing fails,
 * it falls back to the base text. The static instances are shared, and PropertyInfo picks among
 * them when a property is built.
 */
package app.editor;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.ColorArray;
import com.syrovia.common.DzArrays;
import com.syrovia.common.EnumUtil;
import com.syrovia.common.FloatValue;
import com.syrovia.common.LooseBoolean;

public abstract class ValueConverter {
    /**
     * The shared instances hold no state; hexIntConverter is typed IntConverter because
     * HexIntConverter changes only the text form.
     */
    public final static IntConverter intConverter = new IntConverter();
    public final static IntConverter hexIntConverter = new HexIntConverter();
    public final static FloatConverter floatConverter = new FloatConverter();
    public final static StringConverter stringConverter = new StringConverter();
    public final static IntArrayConverter intArrayConverter = new IntArrayConverter();
    public final static IntValueConverter intValueConverter = new IntValueConverter();
    public final static BooleanConverter booleanConverter = new BooleanConverter();
    public final static ObjectConverter objectConverter = new ObjectConverter();

    public static class ObjectConverter extends ValueConverter {
        @Override
        public Object convert(Object value) {
            return value;
        }
    }

    /**
     * Writes enum values as numbers: a constant implementing EnumUtil.IntValue gives its own
     * value, any other constant gives its ordinal, and an unrecognized value falls back to plain
     * toString text.
     */
    public static class EnumOrdinalConverter<T extends Enum<T>> extends EnumConverter<T> {

        public EnumOrdinalConverter(T[] constants) {
            super(constants);
        }

        @Override
        public String toText(Object value) {
            Enum<T> v = EnumUtil.find(constants, value);
            if (v == null) {
                // 无法识别
                return super.toText(value);
            }
            if (v instanceof EnumUtil.IntValue) {
                return Integer.toString(((EnumUtil.IntValue) v).value());
            }
            return Integer.toString(v.ordinal());
        }
    }

    /**
     * Converts to a constant from the given array, or from the enum class when no array was given,
     * with a boolean fallback for enums of two or more constants.
     */
    public static class EnumConverter<T extends Enum<T>> extends ValueConverter {
        protected final T[] constants;
        protected final Class<T> enumClass;

        public EnumConverter(T[] constants) {
            this.constants = constants;
            if (constants != null && constants.length > 0) {
                // The enum class comes from the first constant, so a null or empty array leaves
                // enumClass null.
                enumClass = constants[0].getDeclaringClass();
            } else {
                enumClass = null;
            }
        }

        @Override
        public Object convert(Object value) {
            T[] constants = this.constants;
            if (constants == null) {
                T t = EnumUtil.parse(enumClass, value);
                if (t != null) return t;

                if (enumClass == null) return t;

                constants = enumClass.getEnumConstants();
            } else {
                T t = EnumUtil.find(constants, value);
                if (t != null) return t;
            }

            // A value that LooseBoolean accepts maps false to the first constant and true to the
            // second, so for constants {OFF, ON} a true value gives ON.
            if (constants != null && constants.length >= 2) {
                LooseBoolean v = LooseBoolean.fromObject(value);
                if (v != null) return constants[v.value ? 1 : 0];
            }

            return null;
        }
    }

    public static class BooleanConverter extends ValueConverter {
        @Override
        public String toText(Object value) {
            LooseBoolean v = LooseBoolean.fromObject(value);
            return v != null ? v.toString() : super.toText(value);
        }

        @Override
        public Object convert(Object value) {
            return LooseBoolean.fromObject(value);
        }
    }

    public static class IntArrayConverter extends ValueConverter {
        @Override
        public String toText(Object value) {
            ColorArray v = ColorArray.parse(value);
            return v != null ? v.toString() : super.toText(value);
        }

        @Override
        public Object convert(Object value) {
            return ColorArray.parse(value);
        }
    }

    public static class IntValueConverter extends ValueConverter {
        @Override
        public String toText(Object value) {
            ByteUtils v = ByteUtils.fromObject(value);
            return v != null ? v.toString() : super.toText(value);
        }

        @Override
        public Object convert(Object value) {
            return ByteUtils.fromObject(value);
        }
    }

    public static class StringConverter extends ValueConverter {
        @Override
        public Object convert(Object value) {
            return value != null ? value.toString() : null;
        }
    }

    public static class FloatConverter extends ValueConverter {
        @Override
        public String toText(Object value) {
            FloatValue v = FloatValue.valueOf(value);
            return v != null ? v.format(3) : super.toText(value);
        }

        @Override
        public Object convert(Object value) {
            return FloatValue.valueOf(value);
        }
    }

    /**
     * Converts exactly like IntConverter, but writes parsed values through ByteUtils.toHexString
     * with the WithOx separator.
     */
    public static class HexIntConverter extends IntConverter {
        @Override
        public String toText(Object value) {
            ByteUtils v = ByteUtils.fromObject(value);
            return v != null ? ByteUtils.toHexString(v.value, true, DzArrays.HexSeperator.WithOx) : super.toText(value);
        }
    }

    public static class IntConverter extends ValueConverter {
        @Override
        public Object convert(Object value) {
            return ByteUtils.fromObject(value);
        }
    }

    /**
     * Text form for converters that do not override it, such as IntConverter, StringConverter and
     * ObjectConverter.
     */
    public String toText(Object value) {
        return value != null ? value.toString() : null;
    }
    /**
     * Each subclass returns its helper's parse result as is; ObjectConverter passes any value
     * through unchanged.
     */
    public abstract Object convert(Object value);
}
