package app.editor;

/**
 * Told when a property of an object it listens to has changed.
 */
public interface PropertyChangeListener {
    /**
     * @param visitor the object, the property and its old and new value
     */
    void onPropertyChanged(NodeVisitor visitor);
}
