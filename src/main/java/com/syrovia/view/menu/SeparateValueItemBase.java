/*
 * Base for rows that pair a name with an IOSSeparateView segment selector and optional value text;
 * subclasses supply the layout, the value text and the reaction to a change. initView writes the
 * stored segments, unsupported indexes and selection onto the view. setSeparatorValue pushes a new
 * selection straight to a bound view. A change listener is attached when the row's view joins a
 * window and removed when it leaves, so user changes reach onValueChanged only between those two
 * calls.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.DialogViewRes;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.IOSStyleView;

import java.util.List;

import listener.OnChangeListener;

@SuppressLint("InflateParams")
public abstract class SeparateValueItemBase extends MenuItem2 {
	public int separatorValue;
	public Object separates;
	public List<Integer> notSupportedIndexList;

	public SeparateValueItemBase(Object name, Object icon, int separatorValue, Object separates, List<Integer> notSupportedIndexList) {
		super(name, icon);
		this.separatorValue = separatorValue;
		this.separates = separates;
		this.notSupportedIndexList = notSupportedIndexList;
	}

	protected abstract int getLayoutId3();

	protected abstract Object getValueText();

	protected abstract void onValueChanged(View view, int value, int position, IOSStyleView.OnChangeType changeType);

	/**
	 * Callers null-check the result, which covers the case where no view is bound.
	 */
	protected IOSSeparateView getSeparateView() {
		return (IOSSeparateView) getChild(DialogViewRes.listitem_separate);
	}

	/**
	 * The index is stored even when no view is bound, so the next initView applies it. With a
	 * bound view, the value text is refreshed as well, since getValueText is read again after the
	 * change.
	 */
	public void setSeparatorValue(int separatorValue) {
		if(this.separatorValue != separatorValue) {
			this.separatorValue = separatorValue;
			IOSSeparateView separateView = getSeparateView();
			if (separateView != null) {
				separateView.setSelectedIndex(separatorValue);
				TextView tvValue = (TextView) getChild(DialogViewRes.listitem_value);
				if(tvValue != null) {
					Object valueText = getValueText();
					tvValue.setVisibility(ViewUtils.setText(tvValue, valueText) ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(getLayoutId3(), null);
		}
		ImageView icheck = convertView.findViewById(DialogViewRes.listitem_icon_begin);
		View padding = convertView.findViewById(DialogViewRes.padding_value_left);
		TextView  tvName = convertView.findViewById(DialogViewRes.listitem_name);
		TextView  tvValue = convertView.findViewById(DialogViewRes.listitem_value);
		LinearLayout llContent = convertView.findViewById(DialogViewRes.listview_item_line1);
		IOSSeparateView separateView = convertView.findViewById(DialogViewRes.listitem_separate);
		if(tvName == null) {
			return null;
		}

		// The begin icon and the left padding spacer are shown in turn: one is visible and the
		// other is gone.
		if(ViewUtils.setImage(icheck, this.beginIcon)) {
			icheck.setVisibility(View.VISIBLE);
			padding.setVisibility(View.GONE);
		} else {
			icheck.setVisibility(View.GONE);
			padding.setVisibility(View.VISIBLE);
		}
		ViewUtils.setText(tvName, getShownName());
		
		if(llContent != null) {
			llContent.setVisibility(View.VISIBLE);
		}
		
		Object valueText = getValueText();
		tvValue.setVisibility(ViewUtils.setText(tvValue, valueText) ? View.VISIBLE : View.GONE);
		// Segments and unsupported indexes are set before the selection, so the index applies to
		// this item's segments rather than to those left on a reused view.
		separateView.setNotSupportedIndexList(notSupportedIndexList);
		separateView.setSeparates(separates);
		separateView.setSelectedIndex(separatorValue);

		return convertView;
	}

	@Override
	protected void onAttachedToWindow(View parent) {
		super.onAttachedToWindow(parent);
		IOSSeparateView separateView = getSeparateView();
		if(separateView != null) {
			separateView.setOnChangedListener(new OnChangeListener() {
				@Override
				public void onChanged(View s, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
					// Only forward changes while the item still has a view
					if(getView() != null) {
						// The old index is passed as value and the new index as position.
						onValueChanged(s, oldIndex, newIndex, changeType);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(View parent) {
		IOSSeparateView separateView = getSeparateView();
		if (separateView != null) {
			// Cleared before super runs, so the view holds no listener into this item once it is
			// detached.
			separateView.setOnChangedListener(null);
		}
		super.onDetachedFromWindow(parent);
	}
}
