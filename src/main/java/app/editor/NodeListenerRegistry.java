/*
 * Holds a lazily created set of property change listeners that is reset to null whenever it
 * empties, and offers two broadcasts. dispatch passes an event only to listeners that also
 * implement ItemChangeListener. accept hands a node visitor to every listener. In both, an
 * exception from one listener is swallowed so the others still run.
 */
package app.editor;

public class NodeListenerRegistry {
    protected ListSet<PropertyChangeListener> listeners = null;

    public boolean hasListeners() {
        return listeners != null && listeners.size() > 0;
    }

    public void dispatch(Event event) {
        if (listeners != null) {
            for (PropertyChangeListener listener : listeners) {
                try {
                    // Listeners without ItemChangeListener are passed over silently, so an event
                    // can reach fewer listeners than hasListeners suggests.
                    if (listener instanceof ItemChangeListener) {
                        ((ItemChangeListener)listener).onItemChanged(event);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void accept(NodeVisitor visitor) {
        if (listeners != null) {
            for (PropertyChangeListener listener : listeners) {
                try {
                    listener.onPropertyChanged(visitor);
                } catch (Exception e) {
                }
            }
        }
    }

    public void addListener(PropertyChangeListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ListSet<>();
            }
            listeners.put(listener);
        }
    }

    public void removeListener(PropertyChangeListener listener) {
        if (listener != null && listeners != null) {
            listeners.removeItem(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }
}
