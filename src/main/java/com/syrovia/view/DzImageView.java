/*
 * An ImageView adding no behavior: each constructor passes its arguments unchanged to the matching
 * ImageView constructor, so layouts inflate it as they would ImageView.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base image view of the library's image widgets.
 */
public class DzImageView extends ImageView {
    public DzImageView(Context context) {
        super(context);
    }

    public DzImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DzImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
