/*
 * Builds the placeholder row shown when a list has no entries: initView inflates the empty layout
 * when no view is given, then on every bind sizes it, sets the icon and sets the text, in that
 * order. By default the row height is the parent's inner height, so one empty row fills the
 * visible list area. The icon is tinted only when iconColor is nonzero.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DimenIdResources;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;

public class EmptyItem extends MenuItem2 {
	private static final int defaultTextSize = DimenIdResources.text_size_normal;
	private static final int backgroundColor = ResourceUtils.getColor(ColorRes.DZ_BACKGROUND_COLOR);

	private int textColor;
	/**
	 * Holds a dimension resource id, not a size; it is resolved at bind time through
	 * ResourceUtils.getTextSize.
	 */
	private int textSize = defaultTextSize;
	private int iconColor;
	private int height = 0;

	public EmptyItem(Object name, Object icon, int textColor) {
		super(name, icon);
		setTextColor(textColor);
	}

	private View createEmptyView(ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The parent supplies layout parameters, but attachToRoot is false because a list adds its
		// rows itself.
		return inflater.inflate(DialogLayoutRes.layout_item_empty, parent, false);
	}

	private void applyLayout(View view, ViewGroup parent){
		int paddingHeight = parent.getPaddingTop() + parent.getPaddingBottom();
		// A height of 0 means fill the parent: e.g. a parent measured at 800 px with 16 px top and
		// bottom padding gives 768 px. The measured height comes from the parent's last measure
		// pass.
		int height = (this.height == 0? parent.getMeasuredHeight() - paddingHeight : this.height);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	private void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	private void applyIcon(View view){
		ImageView imagView = view.findViewById(DialogViewRes.emptyImage);
		if(imagView != null){
			ViewUtils.setImage(imagView, beginIcon);
			// Zero means no tint, so the drawable keeps its own colors.
			if(iconColor != 0){
				imagView.setColorFilter(iconColor);
			}
		}
	}

	private void applyText(View view){
		TextView textView = view.findViewById(DialogViewRes.emptyText);
		if(textView != null){
			ViewUtils.setText(textView, getShownName());
			textView.setTextColor(textColor);
			// The resolved size goes to setTextSize(float), which reads it as sp.
			textView.setTextSize(ResourceUtils.getTextSize(textSize));
		}
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createEmptyView(parent);
		}
		applyLayout(convertView, parent);
		applyIcon(convertView);
		applyText(convertView);
		return convertView;
	}
}
