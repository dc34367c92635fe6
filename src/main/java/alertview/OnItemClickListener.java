package alertview;

/**
 * Button click of an AlertView: position -1 is the cancel button, then the destructive buttons
 * from 0 and the other buttons after them.
 */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
