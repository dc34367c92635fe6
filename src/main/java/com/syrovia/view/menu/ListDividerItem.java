/*
 * Supplies the divider row that ItemsBuilder inserts between rectangle- and customize-mode items,
 * inflating its layout only when no recycled view is passed in.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DialogLayoutRes;

public class ListDividerItem extends NonInteractiveItem {
	public ListDividerItem() {
		super(null, null);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_divider_ios, null);
		}
		return root;
	}
}
