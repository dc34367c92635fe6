package com.syrovia.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input field.
 */
public class KeyboardUtils {
    /**
     * Moves the focus to editText and shows the soft keyboard for it.
     */
    public static void show(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = getManager(editText);
        if (manager != null) manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the window editText is in.
     */
    public static void hide(EditText editText) {
        InputMethodManager manager = getManager(editText);
        if (manager != null) manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected static InputMethodManager getManager(EditText editText) {
        return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
