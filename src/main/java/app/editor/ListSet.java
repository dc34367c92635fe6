package app.editor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of listeners in the order they were put. Each item is held once. Iteration runs over a
 * copy, so a listener may add or remove listeners while it is being called.
 */
public class ListSet<T> implements Iterable<T> {
    protected final ArrayList<T> items = new ArrayList<>();

    /**
     * Adds item unless it is held already; returns whether it was added.
     */
    public boolean put(T item) {
        if (items.contains(item)) {
            return false;
        }
        return items.add(item);
    }

    public boolean removeItem(T item) {
        return items.remove(item);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(items).iterator();
    }
}
