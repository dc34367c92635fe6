package com.syrovia.editor;

/**
 * Kinds of changes the label editor tells its parts about.
 */
public final class DzProvider {
    /**
     * How a property of a control came to change.
     */
    public enum ChangedType {
        /** Set on the control itself (by the program or by the user). */
        Changed,
        /** Taken over from the control's group, which had the property set. */
        Propagated
    }

    private DzProvider() {
    }
}
