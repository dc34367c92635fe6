package app.editor;

/**
 * One property change as it is handed to each PropertyChangeListener: the object whose property
 * changed, the property and its value before and after (null for "not set").
 */
public class NodeVisitor {
    public final Object source;
    public final PropertyInfo property;
    public final Object oldValue;
    public final Object newValue;

    public NodeVisitor(Object source, PropertyInfo property, Object oldValue, Object newValue) {
        this.source = source;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return property + ": " + oldValue + " -> " + newValue;
    }
}
