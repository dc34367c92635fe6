package com.syrovia.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field: reports every change of its text. The view itself takes the first focus of a
 * screen, so the field gets focus (and the keyboard) only when touched or when auto focus is set.
 */
public class SearchView extends ShapeEditText {
    public interface OnTextChangeListener {
        void onTextChanged(Editable text);
    }

    protected OnTextChangeListener onTextChangeListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChanged(s);
                }
            }
        });
    }

    public EditText getEtSearch() {
        return editText;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    /**
     * A disabled search field takes no input.
     */
    public void setSearchEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /**
     * True gives the field the focus now; false leaves the focus with this view.
     */
    public void setAutoFocus(boolean autoFocus) {
        if (autoFocus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }
}
