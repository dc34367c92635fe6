/*
 * Binds a non-interactive footer row of a grouped list: a hint text under an optional separator
 * line. The first footer to be inflated records the layout's padding in static fields shared by
 * every footer. Each bind resets padding from those values, since a reused view may carry padding
 * changed by an earlier bind. A footer whose name is the ItemsBuilder sentinel hides its text and
 * drops its vertical padding, and the mode then sets the horizontal padding.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DimenIdResources;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;

public class FooterItem extends NonInteractiveItem {

	/**
	 * Shared by all footers: the layout's own padding, captured from the first inflated
	 * view; -1 means not captured yet.
	 */
	protected static int footerPaddingTop = -1;
	protected static int footerPaddingBottom = -1;
	protected static int footerPaddingLeft = -1;
	protected static int footerPaddingRight = -1;

	private ItemMode mode;
	private boolean separatorShown;

	private int hintColor;
	/**
	 * When non-null, this is shown instead of the item's name.
	 */
	private Object hintText;
	private int hintTextSize;
	private int gravity = Gravity.START|Gravity.TOP;

	public FooterItem(Object itemName) {
		this(itemName, true);
	}

	public FooterItem(Object itemName, boolean separatorShown) {
		this(ItemMode.Rectangle, itemName, separatorShown);
	}

	public FooterItem(ItemMode mode, Object itemName, boolean separatorShown) {
		// hintColor and hintTextSize are resource ids, resolved on each bind.
		this(mode, itemName, separatorShown, ColorRes.iOS_hintTextColor, DimenIdResources.textsize_smaller);
	}

	public FooterItem(ItemMode mode, Object itemName, boolean separatorShown, int hintColor, int hintTextSize) {
		super(null, itemName);
		this.mode = mode;
		this.separatorShown = separatorShown;
		this.hintColor = hintColor;
		this.hintTextSize = hintTextSize;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_footer_ios, null);

			// Checking one field is enough because all four are written together here.
			if (footerPaddingBottom < 0) {
				footerPaddingTop = convertView.getPaddingTop();
				footerPaddingBottom = convertView.getPaddingBottom();
				footerPaddingLeft = convertView.getPaddingLeft();
				footerPaddingRight = convertView.getPaddingRight();
			}
		}

		// Applied on every bind, since a reused view may come from another footer.
		View vv = convertView.findViewById(DialogViewRes.ioslv_footer_sep);
		if (vv != null) {
			vv.setVisibility(separatorShown ? View.VISIBLE : View.INVISIBLE);
		}

		TextView hint = convertView.findViewById(DialogViewRes.ioslv_footer_hint);
		hint.setTextColor(ResourceUtils.getColor(hintColor));
		// The dimension comes back in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
		// second time.
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(hintTextSize));
		hint.setGravity(gravity);

		// This is an identity comparison: only the sentinel object itself matches, not an equal
		// value.
		if (itemName == ItemsBuilder.sentinel) {
			hint.setVisibility(View.GONE);
			convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), footerPaddingTop, convertView.getPaddingRight(), footerPaddingBottom);
			Object s = hintText;
			if (s == null) {
				s = getShownName();
			}

			boolean ret = ViewUtils.setText(hint, s);
			// A false result from ViewUtils.setText hides the hint.
			hint.setVisibility(ret ? View.VISIBLE : View.GONE);
		}

		switch (mode) {
		case Rectangle:
			convertView.setPadding(footerPaddingLeft, convertView.getPaddingTop(), footerPaddingRight, convertView.getPaddingBottom());
			break;
		case RoundedRectangle:
			// Rounded rows double the captured side padding, e.g. 16 px on the left becomes 32 px,
			// while top and bottom stay as set above.
			convertView.setPadding(footerPaddingLeft * 2, convertView.getPaddingTop(), footerPaddingRight * 2, convertView.getPaddingBottom());
			break;
		}

		return convertView;
	}
}
