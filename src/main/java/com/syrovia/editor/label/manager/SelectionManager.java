package com.syrovia.editor.label.manager;

import app.editor.NodeListenerRegistry;
import app.editor.NodeVisitor;
import app.editor.PropertyChangeListener;
import app.editor.PropertyInfo;

import com.syrovia.editor.label.control.BaseControl;

/**
 * The control selected on a label being edited. Listeners hear of each change of the selection
 * through onPropertyChanged, with {@link #SELECTION} as the property and the controls selected
 * before and after as old and new value.
 */
public class SelectionManager {
    public enum SelectionMode {
        /** Nothing can be selected (labels that are only shown or printed). */
        None,
        /** One control at a time. */
        Single
    }

    /**
     * The pseudo property listeners are told about when the selection changes. Transient: never
     * written to a file.
     */
    public static final PropertyInfo SELECTION = new PropertyInfo(SelectionManager.class, "selection", (Object) null, 8192);

    protected final SelectionMode mode;
    protected final NodeListenerRegistry listeners = new NodeListenerRegistry();
    protected BaseControl selectedControl;

    public SelectionManager(SelectionMode mode) {
        this.mode = mode;
    }

    public SelectionMode getMode() {
        return mode;
    }

    /**
     * Listeners that are also ItemChangeListeners take the same registration; they hear only of
     * selection changes.
     */
    public void addListener(PropertyChangeListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Selects control (null clears the selection). Returns whether the selection changed; in mode
     * None it never does.
     */
    public boolean select(BaseControl control) {
        if (mode == SelectionMode.None || control == selectedControl) {
            return false;
        }
        BaseControl old = selectedControl;
        selectedControl = control;
        listeners.accept(new NodeVisitor(this, SELECTION, old, control));
        return true;
    }

    public boolean clearSelection() {
        return select(null);
    }

    public BaseControl getSelectedControl() {
        return selectedControl;
    }

    public boolean isSelected(BaseControl control) {
        return control != null && control == selectedControl;
    }

    /**
     * Makes the selected control one step larger (text: the next font size; codes and images: a
     * tenth larger). Returns whether anything changed.
     */
    public boolean enlarge() {
        return selectedControl != null && selectedControl.resize(true);
    }

    /**
     * Makes the selected control one step smaller, the reverse of enlarge.
     */
    public boolean shrink() {
        return selectedControl != null && selectedControl.resize(false);
    }
}
