/*
 * Keeps a lazily created set of item change listeners and forwards each event to all of them. The
 * set is reset to null whenever it empties, so every null check also serves as the empty test.
 */
package app.editor;

public class ListenerRegistry {
    protected ListSet<ItemChangeListener> listeners = null;

    public boolean hasListeners() {
        return listeners != null && listeners.size() > 0;
    }

    public void dispatch(Event event) {
        if (listeners != null) {
            for (ItemChangeListener listener : listeners) {
                // Each call is wrapped so that an exception from one listener does not stop
                // delivery to the rest.
                try {
                    listener.onItemChanged(event);
                } catch (Exception e) {
                }
            }
        }
    }

    public void addListener(ItemChangeListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ListSet<>();
            }
            listeners.put(listener);
        }
    }

    public void removeListener(ItemChangeListener listener) {
        if (listener != null && listeners != null) {
            listeners.removeItem(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }
}
