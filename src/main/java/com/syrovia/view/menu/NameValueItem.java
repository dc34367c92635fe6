/*
 * Binds a settings-style row that shows a name and a value, with an optional begin icon, check
 * icon, required marker, value icon and end icon. Public fields hold the row's state. Each setter
 * compares against the current state, calls refreshView only when something changes, and returns
 * the item for chaining. initView writes all of this state onto the views on every bind, so a
 * reused view is overwritten with this item's state.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;

@SuppressLint("InflateParams")
public class NameValueItem extends MenuItem2  {
	public Object value;
	public int nameColor = ResourceUtils.getColor(ColorRes.iOS_darkGary_color);
	public int valueColor = ResourceUtils.getColor(ColorRes.iOS_listValueColor);

	public View.OnClickListener valueIconClickListener;
	public Object valueIcon;

	public int requiredVisibility = View.GONE;
	/**
	 * A View visibility constant. The four-argument constructor's default of 0 equals
	 * View.VISIBLE, while SimpleNameValueItem passes GONE.
	 */
	public int endIconVisibility;

	public View.OnClickListener checkClickListener;
	private Drawable checkDrawable;
	public int checkColor = ResourceUtils.getColor(ColorRes.iOS_listValueColor);

	public static class SimpleNameValueItem extends NameValueItem {

		public SimpleNameValueItem(CharSequence name) {
			this(null, name, null);
		}

		public SimpleNameValueItem(CharSequence name, CharSequence value) {
			this(null, name, value);
		}

		public SimpleNameValueItem(Object name, Object icon, Object value) {
			super(name, icon, value, View.GONE);
		}
	}

	public NameValueItem(CharSequence name) {
		this(null, name, null);
	}

	public NameValueItem(CharSequence name, CharSequence value) {
		this(null, name, value);
	}

	public NameValueItem(Object name, Object icon, Object value) {
		this(name, icon, value, 0);
	}

	public NameValueItem(Object name, Object icon, Object value, int endIconVisibility) {
		super(name, icon);
		this.value = value;
		this.endIconVisibility = endIconVisibility;
	}

	/**
	 * An overridable layout id; initView looks up its views by id in whatever layout this returns.
	 */
	protected int getLayoutId2() {
		return DialogLayoutRes.layout_item_namevalue_ios;
	}
	
	protected Object getValueText() {
		return value;
	}

	public NameValueItem setCheckDrawable(Drawable drawable){
		if(this.checkDrawable != drawable){
			this.checkDrawable = drawable;
			refreshView();
		}
		return this;
	}

	public NameValueItem setCheckClickListener(View.OnClickListener listener){
		if(this.checkClickListener != listener){
			this.checkClickListener = listener;
			refreshView();
		}
		return this;
	}

	public NameValueItem setEndIconVisibility(int endIconVisibility){
		if(this.endIconVisibility != endIconVisibility){
			this.endIconVisibility = endIconVisibility;
			refreshView();
		}
		return this;
	}

	public NameValueItem setRequiredVisibility(int requiredVisibility){
		if(this.requiredVisibility != requiredVisibility){
			this.requiredVisibility = requiredVisibility;
			refreshView();
		}
		return this;
	}

	public NameValueItem setValue(Object newValue) {
		// Null is compared by reference and non-null values with equals, so an equal but distinct
		// value causes no refresh.
		if (newValue == null) {
			if(this.value != null){
				this.value = null;
				refreshView();
			}
		} else {
			if (!newValue.equals(this.value)) {
				this.value = newValue;
				refreshView();
			}
		}
		return this;
	}

	public NameValueItem setValueColor(int newValueColor) {
		if(this.valueColor != newValueColor) {
			this.valueColor = newValueColor;
			refreshView();
		}
		return this;
	}

	public NameValueItem setValueIcon(Object resource, View.OnClickListener listener){
		// The non-short-circuit | with reference checks means a change to either the icon or the
		// listener refreshes once, and both are replaced together.
		if(valueIcon != resource | valueIconClickListener != listener){
			valueIcon = resource;
			valueIconClickListener = listener;
			refreshView();
		}
		return this;
	}

	@SuppressLint("NewApi")
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(getLayoutId2(), null);
		}
		ImageView checkIcon = convertView.findViewById(DialogViewRes.listitem_icon_check);
		ImageView beginIcon = convertView.findViewById(DialogViewRes.listitem_icon_begin);
		TextView  tvName = convertView.findViewById(DialogViewRes.listitem_name);
		TextView required = convertView.findViewById(DialogViewRes.listitem_required);
		TextView  tvValue = convertView.findViewById(DialogViewRes.listitem_value);
		ImageView valueIcon = convertView.findViewById(DialogViewRes.listitem_icon_value);
		ImageView endIcon = convertView.findViewById(DialogViewRes.listitem_icon_end);

		// Returns null when the layout has no name view. The check icon, required marker and value
		// icon are null-checked; the other views are used as if present.
		if(tvName == null) {
			return null;
		}

		if(checkIcon != null){
			// The check icon is shown with its drawable, or cleared and hidden without one.
			if(checkDrawable != null){
				checkIcon.setBackground(checkDrawable);
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				checkIcon.setBackground(null);
				checkIcon.setVisibility(View.GONE);
			}
			checkIcon.setColorFilter(checkColor);
			checkIcon.setOnClickListener(checkClickListener);
		}

		// this.beginIcon is the inherited icon, while the local of the same name is the view. The
		// view is hidden when ViewUtils.setImage returns false.
		beginIcon.setVisibility(ViewUtils.setImage(beginIcon, this.beginIcon) ? View.VISIBLE : View.GONE);
		ViewUtils.setText(tvName, getShownName());
		
		tvName.setTextColor(nameColor);
		
		// The metrics come from the context's resources, so any context works.
		DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
		// With no value and no value icon, the name may use the full screen width; otherwise it is
		// capped at 80%, e.g. 1080 px gives 864 px.
		if(value == null && this.valueIcon == null){
			tvName.setMaxWidth(dm.widthPixels);
		}else{
			tvName.setMaxWidth( (int)(dm.widthPixels * 0.8) );
		}

		if(required != null){
			required.setVisibility(requiredVisibility);
		}

		if(ViewUtils.setText(tvValue, getValueText())) {
			tvValue.setVisibility(View.VISIBLE);
			// Tapping the value reaches this item's click handling only when the end icon is
			// visible. Otherwise the view is also made non-clickable, because setting a listener
			// had made it clickable.
			if(endIconVisibility == View.VISIBLE){
				tvValue.setOnClickListener(this);
			} else {
				tvValue.setOnClickListener(null);
				tvValue.setClickable(false);
			}
		} else {
			tvValue.setVisibility(View.GONE);
		}

		tvValue.setTextColor(valueColor);
		// Here valueIcon is the view and this.valueIcon the resource; the view is hidden when
		// ViewUtils.setImage returns false.
		if(valueIcon != null) {
			valueIcon.setVisibility(ViewUtils.setImage(valueIcon, this.valueIcon) ? View.VISIBLE : View.GONE);
			valueIcon.setOnClickListener(valueIconClickListener);
		}

		endIcon.setVisibility(endIconVisibility);

		return convertView;
	}
}
