/*
 * Callbacks that receive an ItemChangeListener when it is added or removed.
 */
package app.editor;

public interface ItemListener {
    void onItemAdded(ItemChangeListener listener);
    void onItemRemoved(ItemChangeListener listener);
}
