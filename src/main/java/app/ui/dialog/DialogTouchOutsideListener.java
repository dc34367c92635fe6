/*
 * Turns touches outside a dialog's content area into events the dialog treats as outside touches.
 * It offsets the content view's bounds by the decor insets given to the constructor. A touch
 * inside those bounds is passed on. Any other touch is copied, has its action rewritten, and is
 * sent to the dialog's onTouchEvent.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DialogTouchOutsideListener implements View.OnTouchListener {
    @NonNull
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogTouchOutsideListener(@NonNull Dialog dialog, @NonNull Rect decorViewInsets) {
        this.dialog = dialog;
        this.left = decorViewInsets.left;
        this.top = decorViewInsets.top;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        // The window touch slop is read once here; it sets how far outside the window the
        // rewritten event is placed on older platforms.
        this.touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
        View content = view.findViewById(android.R.id.content);
        // Content bounds are shifted by the insets: with left inset 24, content left 0 and width
        // 300, the content spans x from 24 to 324.
        int contentLeft = left + content.getLeft();
        int contentRight = left + content.getLeft() + content.getWidth();
        int contentTop = top + content.getTop();
        int contentBottom = top + content.getTop() + content.getHeight();

        RectF contentRect = new RectF(contentLeft, contentTop, contentRight, contentBottom);
        // Returning false leaves touches inside the content to normal view handling.
        if (contentRect.contains(event.getX(), event.getY())) {
            // Touches inside the content area are not handled here.
            return false;
        }

        MotionEvent outsideEvent = MotionEvent.obtain(event);

        // A release outside the content becomes ACTION_OUTSIDE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Report the touch as a down event just outside the touch slop.
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            // Below API 28 the copy becomes a down event just beyond the slop, because Dialog's
            // outside check there looks at ACTION_DOWN positions past the window edge plus slop;
            // with a slop of 8 the point is (-9, -9).
            outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        // Calls performClick so that accessibility services see the touch as a click.
        view.performClick();

        // The result tells whether the dialog consumed the rewritten event.
        return dialog.onTouchEvent(outsideEvent);
    }
}
