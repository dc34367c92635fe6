/*
 * Holds a single int id, dzview_dialog_call, set once in the static block.
 */
package com.syrovia.view;

public final class DialogCallRes {

    public static final int dzview_dialog_call;

    static {
        dzview_dialog_call = 2130903052;
    }
}
