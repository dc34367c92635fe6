/*
 * Describes one typed property of an owner class: its aliases, its default value, its bit flags
 * and the converter that turns values into text. Each construction registers every alias with
 * ClassRegistry, and matches and matchesName later use that registry to treat aliases as the same
 * property. The resolve methods parse a raw value, fall back to the default, and then fall back to
 * a fixed zero, false or null. The many constructors only pick a boxed default and a converter,
 * then delegate to the five-argument one.
 */
package app.editor;

import android.annotation.SuppressLint;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.ColorArray;
import com.syrovia.common.EnumUtil;
import com.syrovia.common.FloatValue;
import com.syrovia.common.LooseBoolean;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("DefaultLocale")
public class PropertyInfo {
    public final Class<?> ownerClass;
    public final String name;
    public final String key;

    public final Object defaultValue;

    public final int flags;

    public final ValueConverter converter;

    public PropertyInfo(Class<?> ownerClass, String names, Object defaultValue, int flags, ValueConverter converter) {
        this.ownerClass = ownerClass;

        this.defaultValue = defaultValue;

        this.flags = flags;

        // A null converter becomes the pass-through objectConverter, so converter is never null
        // afterwards.
        this.converter = converter != null ? converter : ValueConverter.objectConverter;

        // names is split into aliases, and the first alias is the primary name; an empty split
        // leaves name empty.
        ArrayList<String> nameList = new ArrayList<>(Arrays.asList(StringUtils.split(names)));
        name = nameList.size() > 0 ? nameList.get(0) : "";
        // key is the lower-cased primary name and is what matches, matchesName and hashCode
        // compare.
        key = StringUtils.toLowerCase(name);

        // every alias is registered for lookup
        for (String name : nameList) {
            ClassRegistry.registerProperty(name, this);
        }
    }

    public PropertyInfo(Class<?> ownerClass, String names, int defaultValue, int flags) {
        // Bit 0x800 selects hexIntConverter for the text form; otherwise intConverter keeps the
        // value's own toString.
        this(ownerClass, names, new ByteUtils(defaultValue), flags, (flags & 0x800) != 0 ? ValueConverter.hexIntConverter : ValueConverter.intConverter);
    }

    public PropertyInfo(Class<?> ownerClass, String names, float defaultValue, int flags) {
        this(ownerClass, names, new FloatValue(defaultValue), flags, ValueConverter.floatConverter);
    }

    public PropertyInfo(Class<?> ownerClass, String names, double defaultValue, int flags) {
        this(ownerClass, names, new FloatValue(defaultValue), flags, ValueConverter.floatConverter);
    }

    public PropertyInfo(Class<?> ownerClass, String names, String defaultValue, int flags) {
        this(ownerClass, names, defaultValue, flags, ValueConverter.stringConverter);
    }

    public PropertyInfo(Class<?> ownerClass, String names, boolean defaultValue, int flags) {
        this(ownerClass, names, new LooseBoolean(defaultValue), flags, ValueConverter.booleanConverter);
    }

    public PropertyInfo(Class<?> ownerClass, String names, Object defaultValue, int flags) {
        this(ownerClass, names, defaultValue, flags, ValueConverter.objectConverter);
    }

    public <T extends Enum<T>> PropertyInfo(Class<?> ownerClass, String names, T[] values, T defaultValue, int flags) {
        // The same bit 0x800 chooses EnumConverter, which keeps the value's toString text, over
        // EnumOrdinalConverter, which writes a number.
        this(ownerClass, names, defaultValue, flags,
                (flags & 0x800) != 0 ? new ValueConverter.EnumConverter<>(values) : new ValueConverter.EnumOrdinalConverter<>(values)
        );
    }

    /**
     * Copies only defProp's primary name, not its other aliases, and keeps its default and
     * converter while taking new flags.
     */
    public PropertyInfo(Class<?> ownerClass, int flags, PropertyInfo defProp) {
        this(ownerClass, defProp.name, defProp.defaultValue, flags, defProp.converter);
    }

    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, float defaultValue) {
        this(ownerClass, defProp.name, new FloatValue(defaultValue), defProp.flags, defProp.converter);
    }

    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, double defaultValue) {
        this(ownerClass, defProp.name, new FloatValue(defaultValue), defProp.flags, defProp.converter);
    }

    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, boolean defaultValue) {
        this(ownerClass, defProp.name, new LooseBoolean(defaultValue), defProp.flags, defProp.converter);
    }

    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, String defaultValue) {
        this(ownerClass, defProp.name, defaultValue, defProp.flags, defProp.converter);
    }
    public <T extends Enum<T>> PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, T defaultValue) {
        this(ownerClass, defProp.name, defaultValue, defProp.flags, defProp.converter);
    }

    /**
     * Here the aliases are given anew, while flags and converter still come from defProp.
     */
    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, String names, int defaultValue) {
        this(ownerClass, names, new ByteUtils(defaultValue), defProp.flags, defProp.converter);
    }
    public PropertyInfo(Class<?> ownerClass, PropertyInfo defProp, String names, double defaultValue) {
        this(ownerClass, names, new FloatValue(defaultValue), defProp.flags, defProp.converter);
    }

    /**
     * Two descriptors match when they are the same object or share a key. Failing that, for
     * different owner classes, the other's key looked up in one side's class must lead back to
     * that side. For example, "width" on class A matches "w" on class B if looking up "w" in A
     * returns the first, or looking up "width" in B returns the second.
     */
    public boolean matches(PropertyInfo property) {
        if (this == property) {
            return true;
        }
        if (property == null) {
            return false;
        }

        if (StringUtils.isEqual(key, property.key)) {
            return true;
        }

        // Same owner with different keys means two distinct properties, so the alias lookups are
        // skipped.
        if (ownerClass == property.ownerClass) {
            return false;
        }

        if (ClassRegistry.findProperty(ownerClass, property.key) == this) {
            return true;
        }

        if (ClassRegistry.findProperty(property.ownerClass, key) == property) {
            return true;
        }

        return false;
    }

    /**
     * Accepts the key case-insensitively, or any other name that ClassRegistry resolves in the
     * owner class to this very descriptor.
     */
    public boolean matchesName(String name) {
        if (StringUtils.equalsIgnoreCase(key, name)) {
            return true;
        }

        if (ClassRegistry.findProperty(ownerClass, name) != this) {
            return false;
        }

        return true;
    }

    /**
     * Each resolve method tries the value, then the default, then a fixed fallback. For example,
     * if FloatValue.valueOf yields null for the value and the default is 1.5, the result is 1.5;
     * with a null default it is 0.
     */
    public float resolveFloat(Object value) {
        FloatValue v = FloatValue.valueOf(value);
        if (v != null) return v.value;
        v = FloatValue.valueOf(defaultValue);
        if (v != null) return v.value;
        return 0;
    }

    public int resolveInt(Object value) {
        ByteUtils v = ByteUtils.fromObject(value);
        if (v != null) return v.value;
        v = ByteUtils.fromObject(defaultValue);
        if (v != null) return v.value;
        return 0;
    }

    public boolean resolveBoolean(Object value) {
        LooseBoolean v = LooseBoolean.fromObject(value);
        if (v != null) return v.value;
        v = LooseBoolean.fromObject(defaultValue);
        if (v != null) return v.value;
        return false;
    }

    /**
     * Returns the colors array that ColorArray parses, or null when neither the value nor the
     * default parses.
     */
    public int[] resolveIntArray(Object value) {
        ColorArray v = ColorArray.parse(value);
        if (v != null) return v.colors;
        v = ColorArray.parse(defaultValue);
        if (v != null) return v.colors;
        return null;
    }

    public <T extends Enum<T>> T resolveEnum(Class<T> enumClass, Object value) {
        T v = EnumUtil.parse(enumClass, value);
        if (v != null) return v;
        v = EnumUtil.parse(enumClass, defaultValue);
        if (v != null) return v;
        return null;
    }

    public <T extends Enum<T>> T resolveEnumValues(T[] values, Object value) {
        T v = EnumUtil.find(values, value);
        if (v != null) return v;
        v = EnumUtil.find(values, defaultValue);
        if (v != null) return v;
        return null;
    }

    /**
     * Unlike the other resolve methods, the text comes from this property's converter. A null
     * value, or converter text of null, falls through to the default's text.
     */
    public String resolveString(Object value) {
        if (value != null) {
            String ret = converter.toText(value);
            if (ret != null) return ret;
        }
        if (defaultValue != null) {
            return converter.toText(defaultValue);
        }
        return null;
    }

    /**
     * True when any of the given bits is set, so a multi-bit mask such as 3 or 4098 passes when
     * just one of its bits is present.
     */
    public boolean hasFlag(int bits) {
        return (flags & bits) != 0;
    }

    public boolean isEditable() {
        return hasFlag(4098);
    }

    public boolean isRequired() {
        return hasFlag(8);
    }

    public boolean isReadOnly() {
        return hasFlag(64);
    }

    public boolean isVisible() {
        return hasFlag(4);
    }

    public boolean isMultiValue() {
        return hasFlag(3);
    }

    public boolean isTransient() {
        return hasFlag(8192);
    }

    public boolean isSecure() {
        return hasFlag(4096);
    }

    /**
     * Hashes only key, the lower-cased primary name.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        // Prints the name, the owner's simple name and the flags as eight hex digits, for example
        // width(Box, 0x00000804).
        return String.format("%s(%s, 0x%08X)", name, ownerClass.getSimpleName(), flags);
    }

    /**
     * A String is compared as a name through matchesName and a PropertyInfo through matches, so a
     * descriptor can equal a plain alias string.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof String) {
            return matchesName((String)obj);
        }

        if (obj instanceof PropertyInfo) {
            return matches((PropertyInfo)obj);
        }

        return false;
    }
}
