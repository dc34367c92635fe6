package app.editor;

/**
 * Told when items are added to or removed from a list it listens to.
 */
public interface ItemChangeListener {
    void onItemChanged(Event event);
}
