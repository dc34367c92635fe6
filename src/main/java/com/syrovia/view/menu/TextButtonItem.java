/*
 * Binds a row that shows the item's name as text in the listitem_button_1 view, with its color
 * reapplied on every bind.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;

public class TextButtonItem extends MenuItem2 {

	/**
	 * A resolved color value set directly with setTextColor, unlike the resource ids that the
	 * header and footer rows resolve.
	 */
	private int textColor;

	public TextButtonItem(Object text, int textColor){
		super(null, text);
        this.textColor = ResourceUtils.getColor(ColorRes.iOS_dark_color);
        this.textColor = textColor;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_text_button, null);
		}

		// There is no null check here, so the layout must contain this view.
		TextView textView = convertView.findViewById(DialogViewRes.listitem_button_1);
		textView.setTextColor(textColor);
		ViewUtils.setText(textView, getShownName());

		return convertView;
	}

}
