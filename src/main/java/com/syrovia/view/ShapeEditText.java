package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A single-line edit field drawn on a rounded shape. The view's android:hint is passed to the
 * field; without a background of its own the view gets the rounded field shape.
 */
public class ShapeEditText extends FrameLayout {
    protected final EditText editText;

    public ShapeEditText(Context context) {
        this(context, null);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.shape_edit_text_bg);
        }

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public EditText getEditText() {
        return editText;
    }
}
