/*
 * Binds a non-interactive section header row: a hint text with a separator line, whose text color,
 * size and padding are reapplied on every bind. Static fields shared by every header hold the
 * layout's padding from the first inflation. Each bind restores the vertical padding from them
 * unless the name is the ItemsBuilder sentinel, which hides the text and collapses the row
 * vertically. The nested subclass changes only what isSeparatorShown reports and which mode it
 * stores.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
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

public class HeaderItem extends NonInteractiveItem {
	
	/**
	 * Shared by all headers: padding captured once from the first inflated layout; -1
	 * means not captured yet.
	 */
	protected static int headerPaddingTop = -1;
	protected static int headerPaddingBottom = -1;
	protected static int headerPaddingLeft = -1;
	protected static int headerPaddingRight = -1;

	/**
	 * Package-private so that the nested subclass can replace the mode after delegating to a
	 * constructor that sets Rectangle.
	 */
	ItemMode mode;
	private boolean separatorShown;
	/**
	 * A View visibility constant for the separator, applied on every bind; separatorShown only
	 * affects a freshly inflated view.
	 */
	private int separatorVisibility;
	
	private int hintColor;
	private int hintTextSize;
	
	public static class HeaderItemWithoutSeparator extends HeaderItem {
		public HeaderItemWithoutSeparator(Object itemName) {
			this(itemName, true);
		}
		public HeaderItemWithoutSeparator(Object itemName, boolean separatorShown) {
			this(ItemMode.Rectangle, itemName, separatorShown);
		}
		public HeaderItemWithoutSeparator(ItemMode mode, Object itemName, boolean separatorShown) {
			// This goes through HeaderItem(Object, boolean), which fixes the mode to Rectangle;
			// the next line then sets the requested mode.
			super(itemName, separatorShown);
			this.mode = mode;
		}
		@Override
		public boolean isSeparatorShown() {
			return false;
		}
	}
	public HeaderItem(Object itemName) {
		// Trace: this passes separatorShown false and separatorVisibility VISIBLE, so a new view
		// hides the separator when it is inflated, and the bind then makes it visible again.
		this(itemName, View.VISIBLE);
	}

	public HeaderItem(Object itemName, boolean separatorShown) {
		this(ItemMode.Rectangle, itemName, separatorShown);
	}

	public HeaderItem(ItemMode mode, Object itemName, boolean separatorShown) {
		// The boolean also picks the visibility: true gives VISIBLE and false gives INVISIBLE,
		// which keeps the separator's space.
		this(mode, itemName, separatorShown, separatorShown ? View.VISIBLE : View.INVISIBLE, ColorRes.iOS_hintTextColor, DimenIdResources.textsize_smaller);
	}
	
	public HeaderItem(Object itemName, int separatorVisibility) {
		this(ItemMode.Rectangle, itemName, separatorVisibility);
	}

	public HeaderItem(ItemMode mode, Object itemName, int separatorVisibility) {
		// separatorShown is passed as false here; the given visibility decides what a bind shows.
		this(mode, itemName, false, separatorVisibility, ColorRes.iOS_hintTextColor, DimenIdResources.textsize_smaller);
	}

	public boolean isSeparatorShown() {
		return true;
	}
	
	public HeaderItem(ItemMode mode, Object itemName, boolean separatorShown, int separatorVisibility, int hintColor, int hintTextSize) {
		super(null, itemName);
		this.mode = mode;
		this.separatorShown = separatorShown;
		this.separatorVisibility = separatorVisibility;
		this.hintColor = hintColor;
		this.hintTextSize = hintTextSize;
	}
	
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_header_ios, null);
			
			if(!separatorShown) {
				View vv = convertView.findViewById(DialogViewRes.ioslv_header_sep);
				if (vv != null) {
					vv.setVisibility(View.INVISIBLE);
				}
			}
			
			// Recorded once, from whichever header view is inflated first; later headers reuse
			// these values.
			if(headerPaddingTop < 0) {
				headerPaddingTop = convertView.getPaddingTop();
				headerPaddingBottom = convertView.getPaddingBottom();
				headerPaddingLeft = convertView.getPaddingLeft();
				headerPaddingRight = convertView.getPaddingRight();
			}
		}

		TextView hint = convertView.findViewById(DialogViewRes.ioslv_header_hint);
		hint.setTextColor(ResourceUtils.getColor(hintColor));
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(hintTextSize));
		
		// There is no null check here, so the header layout must contain this separator view.
		convertView.findViewById(DialogViewRes.ioslv_header_sep).setVisibility(separatorVisibility);

		if(itemName == ItemsBuilder.sentinel) {
			hint.setVisibility(View.GONE);
			convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), headerPaddingTop, convertView.getPaddingRight(), headerPaddingBottom);
			int v = ViewUtils.setText(hint, getShownName()) ? View.VISIBLE : View.GONE;
			hint.setVisibility(v);
		}
		
		switch (mode) {
		case Rectangle:
			convertView.setPadding(headerPaddingLeft, convertView.getPaddingTop(), headerPaddingRight, convertView.getPaddingBottom());
			break;
		case RoundedRectangle:
			// Rounded mode doubles the captured side padding, e.g. 12 px becomes 24 px.
			convertView.setPadding(headerPaddingLeft * 2, convertView.getPaddingTop(), headerPaddingRight * 2, convertView.getPaddingBottom());
			break;
		}
		
		return convertView;
	}
}
