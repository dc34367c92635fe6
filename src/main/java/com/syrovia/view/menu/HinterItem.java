/*
 * Binds a non-interactive hint row: it inflates the hinter layout and shows the item's name in its
 * text view. When the name is the ItemsBuilder sentinel, it hides the text and removes the
 * vertical padding instead. The top and bottom padding of the first inflated view are kept in
 * static fields shared by every hinter and restored on each bind, because a reused view may have
 * had them zeroed.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.ViewUtils;

public class HinterItem extends NonInteractiveItem {

	protected static int hinterPaddingTop = -1;
	protected static int hinterPaddingBottom = -1;

	public HinterItem(Object itemName) {
		super(null, itemName);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_hinter_ios, null);
			if(hinterPaddingTop < 0) {
				hinterPaddingTop = convertView.getPaddingTop();
				hinterPaddingBottom = convertView.getPaddingBottom();
			}
		}

		TextView tv = convertView.findViewById(DialogViewRes.ioslv_header_hint);
		if(itemName == ItemsBuilder.sentinel) {
			tv.setVisibility(View.GONE);
			convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), hinterPaddingTop, convertView.getPaddingRight(), hinterPaddingBottom);
			int v = ViewUtils.setText(tv, getShownName()) ? View.VISIBLE : View.GONE;
			tv.setVisibility(v);
		}
		return convertView;
	}
}
