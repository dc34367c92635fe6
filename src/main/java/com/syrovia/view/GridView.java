/*
 * A platform GridView with no behavior of its own; the superclass is fully qualified because this
 * class shares its name, and every constructor just delegates.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the app's layouts (the home tiles).
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
