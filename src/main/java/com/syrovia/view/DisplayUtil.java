package com.syrovia.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar size and title bar placement.
 */
public class DisplayUtil {

    /** The height of the status bar in pixels, 0 when the system gives none. */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * When the window is drawn under a translucent status bar, moves the title bar's content
     * below it by padding the top.
     */
    public static void setupTitleView(View titleView, Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + getStatusBarHeight(activity),
                    titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }
}
