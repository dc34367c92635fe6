/*
 * Builds the divider placed between rows of a group; its horizontal padding depends on the item
 * mode passed to the constructor.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.DimenIdResources;
import com.syrovia.view.ResourceUtils;

public class InsetDividerItem extends NonInteractiveItem {
	private ItemMode dividerMode = ItemMode.Rectangle;

	public InsetDividerItem(ItemMode itemMode) {
		super(null, null);
		dividerMode = itemMode;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_divider_all_ios, null);
		}

		// Padding is set on every bind so a recycled view drops any inset from an earlier item;
		// only left and right change, top and bottom keep the layout's values, and Customize
		// matches neither case, leaving padding untouched.
		switch (dividerMode) {
			case Rectangle:
				root.setPadding(0, root.getPaddingTop(), 0, root.getPaddingBottom());
				break;
			case RoundedRectangle:
				int cornerPadding = (int) ResourceUtils.getDimension(DimenIdResources.view_horizontal_padding4);
				root.setPadding(cornerPadding, root.getPaddingTop(), cornerPadding, root.getPaddingBottom());
				break;
		}

		return root;
	}
}
