package app.editor;

import com.syrovia.common.ColorArray;

import java.util.HashMap;

/**
 * An object whose settings are properties (PropertyInfo): values are kept by property, converted
 * by the property's converter when set, and read back through the property's resolve methods, so
 * a property that was never set reads as its default.
 * <p>
 * A property is taken as this object's class knows it (ClassRegistry.findProperty by name): a
 * class that has its own property under the same name (another default or converter) gets that
 * one, whichever class's PropertyInfo the caller passes.
 */
public class PropertyObject {
    protected final HashMap<String, Object> values = new HashMap<>();
    protected final NodeListenerRegistry changeListeners = new NodeListenerRegistry();

    /**
     * The property as this object's class has it; the property itself when the class has none of
     * that name.
     */
    public PropertyInfo resolveProperty(PropertyInfo property) {
        PropertyInfo own = ClassRegistry.findProperty(getClass(), property.name);
        return own != null ? own : property;
    }

    /**
     * Whether the property has a value of its own here, i.e. does not read as its default.
     */
    public boolean hasValue(PropertyInfo property) {
        return values.containsKey(resolveProperty(property).key);
    }

    /**
     * The stored (converted) value; null when not set.
     */
    public Object getValue(PropertyInfo property) {
        return values.get(resolveProperty(property).key);
    }

    /**
     * Sets the property to value converted by its converter; null removes the value, so the
     * property reads as its default again. A value the converter refuses (gives null for) leaves
     * the property as it was. Returns whether the stored value changed; listeners are told only
     * then.
     */
    public boolean setPropertyValue(PropertyInfo property, Object value) {
        PropertyInfo prop = resolveProperty(property);
        Object newValue = null;
        if (value != null) {
            newValue = prop.converter.convert(value);
            if (newValue == null) {
                return false;
            }
        }
        Object oldValue = values.get(prop.key);
        if (isSameValue(prop, oldValue, newValue)) {
            return false;
        }
        if (newValue == null) {
            values.remove(prop.key);
        } else {
            values.put(prop.key, newValue);
        }
        onValueChanged(prop, oldValue, newValue);
        return true;
    }

    /**
     * Two stored values of property are the same when equal or, for value types without their own
     * equals (e.g. ByteUtils), when the converter writes them as the same text.
     */
    protected static boolean isSameValue(PropertyInfo property, Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.equals(b)) {
            return true;
        }
        String text = property.converter.toText(a);
        return text != null && text.equals(property.converter.toText(b));
    }

    /**
     * Called after a stored value changed; tells the change listeners.
     */
    protected void onValueChanged(PropertyInfo property, Object oldValue, Object newValue) {
        changeListeners.accept(new NodeVisitor(this, property, oldValue, newValue));
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeListeners.addListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeListeners.removeListener(listener);
    }

    public boolean setBoolean(PropertyInfo property, boolean value) {
        return setPropertyValue(property, value);
    }

    public boolean getBoolean(PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveBoolean(values.get(prop.key));
    }

    public boolean setFloatValue(PropertyInfo property, float value) {
        return setPropertyValue(property, value);
    }

    public float getFloat(PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveFloat(values.get(prop.key));
    }

    public boolean setIntegerValue(PropertyInfo property, int value) {
        return setPropertyValue(property, value);
    }

    public int getIntValue(PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveInt(values.get(prop.key));
    }

    /**
     * A colour, stored as a one-item colour array (read with getIntArray).
     */
    public boolean setIntValue(PropertyInfo property, int color) {
        return setPropertyValue(property, new ColorArray(color));
    }

    public int[] getIntArray(PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveIntArray(values.get(prop.key));
    }

    public boolean setStringValue(PropertyInfo property, String value) {
        return setPropertyValue(property, value);
    }

    /**
     * The value as text, in the form of the property's converter; null when neither a value nor
     * a default is there.
     */
    public String getStringValue(PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveString(values.get(prop.key));
    }

    public <T extends Enum<T>> T getEnumValue(T[] enumValues, PropertyInfo property) {
        PropertyInfo prop = resolveProperty(property);
        return prop.resolveEnumValues(enumValues, values.get(prop.key));
    }
}
