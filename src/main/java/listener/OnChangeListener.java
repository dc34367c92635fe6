package listener;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;

/**
 * Change listener of the iOS-style views (segment, separate, stepper): told the old and the new
 * index or value, and what caused the change.
 */
public interface OnChangeListener {
    void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType);
}
