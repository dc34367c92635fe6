/*
 * Callbacks that receive a PropertyChangeListener when a node is added or removed.
 */
package app.editor;

public interface NodeListener {
    void onNodeAdded(PropertyChangeListener nodeChangeListener);
    void onNodeRemoved(PropertyChangeListener nodeChangeListener);
}
