package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Helpers that fill views from loosely typed values and find the content views of a screen.
 */
public class ViewUtils {

    /**
     * Shows the value in the view: an Integer is a string id, a CharSequence is shown as is (spans
     * kept), anything else as its text, null as nothing.
     *
     * @return true when some text is now shown
     */
    public static boolean setText(TextView view, Object value) {
        if (view == null) return false;
        CharSequence text;
        if (value == null) {
            text = null;
        } else if (value instanceof Integer) {
            text = ResourceUtils.getString((Integer) value);
        } else if (value instanceof CharSequence) {
            text = (CharSequence) value;
        } else {
            text = value.toString();
        }
        view.setText(text);
        return !TextUtils.isEmpty(text);
    }

    /**
     * Like setText, but a checked Checkable view shows the checked text when there is one.
     */
    public static boolean setTexts(TextView view, Object text, Object checkedText) {
        boolean checked = view instanceof Checkable && ((Checkable) view).isChecked();
        return setText(view, checked && checkedText != null ? checkedText : text);
    }

    /**
     * Shows the image in the view: an Integer is a drawable id, a Drawable or Bitmap is shown as
     * is, null clears the view.
     *
     * @return true when an image is now shown
     */
    public static boolean setImage(ImageView view, Object image) {
        if (view == null) return false;
        if (image instanceof Integer && (Integer) image != 0) {
            view.setImageResource((Integer) image);
            return true;
        }
        if (image instanceof Drawable) {
            view.setImageDrawable((Drawable) image);
            return true;
        }
        if (image instanceof Bitmap) {
            view.setImageBitmap((Bitmap) image);
            return true;
        }
        view.setImageDrawable(null);
        return false;
    }

    /** Shows the drawable at the start of the text view's text. */
    public static void setDrawableRes(TextView view, int drawableRes) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public static View findView(Activity activity, int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    /**
     * The root of the content set on the window whose decor view is given, or null before any
     * content is set.
     */
    public static View findContentView(View decorView) {
        if (decorView == null) return null;
        View content = decorView.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

    /** The root of the screen's content, or null before any content is set. */
    public static View getContentView(Activity activity) {
        return findContentView(activity.getWindow().getDecorView());
    }

    /**
     * The frame the screen's content is put in (android.R.id.content), a ViewGroup that views can
     * be added to on top of the content.
     */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
