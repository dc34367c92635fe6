/*
 * Produces a blank, non-interactive spacer row from the margin layout.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DensityUtils;
import com.syrovia.view.DialogLayoutRes;

public class MarginItem extends NonInteractiveItem {
	private int marginHeight;

	public MarginItem() {
		this(0);
	}

	public MarginItem(int marginHeight) {
		super(null, null);
		this.marginHeight = marginHeight;
	}
	
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_list_margin_ios, null);
		}
		
		// Zero keeps the layout's own height. Any other value is converted with
		// DensityUtils.dpToPx against the parent's context and set as the height of a full-width
		// row.
		if(marginHeight != 0) {
			int height = DensityUtils.dpToPx(parent.getContext(), marginHeight);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		
		return convertView;
	}
}
