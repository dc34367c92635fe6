package app.editor;

/**
 * One change of a list as it is handed to each ItemChangeListener.
 */
public class Event {
    public enum Type {
        Added, Removed
    }

    /** The list that changed. */
    public final Object source;
    public final Type type;
    /** The item added or removed. */
    public final Object item;
    /** Its index in the list: where it was put, or where it was before it was removed. */
    public final int index;

    public Event(Object source, Type type, Object item, int index) {
        this.source = source;
        this.type = type;
        this.item = item;
        this.index = index;
    }

    @Override
    public String toString() {
        return type + " " + item + " at " + index;
    }
}
