package alertview;

/**
 * Told when an AlertView closes, whatever closed it.
 */
public interface OnDismissListener {
    void onDismiss(Object alertView);
}
