/*
 * Describes a menu row with a name, an optional icon, and minus and plus buttons around a value
 * bounded by minValue and maxValue. initView binds the buttons, greys out whichever one has
 * reached its bound, and makes the value text tappable when editable. Button taps step value by
 * one and report through onValueChanged, while value taps call onValueViewReady; both hooks and
 * getValueText do nothing here and are for subclasses.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DrawableRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

/**
 * 步进菜单条目
 */
@SuppressLint("InflateParams")
public class StepperItem extends MenuItem2 {
	public int value;  //值的大小
	protected int minValue; //最小值
	protected int maxValue; //最大值
	protected boolean editable; // 值是否可以编辑（点击中间文本框）

	public StepperItem(Object itemName, int value, int minValue, int maxValue) {
		this(null, itemName, value, minValue, maxValue);
	}

	public StepperItem(Object beginIcon, Object itemName, int value, int minValue, int maxValue) {
		this(beginIcon, itemName, value, minValue, maxValue, true);
	}

	public StepperItem(Object beginIcon, Object itemName, int value, int minValue, int maxValue, boolean editable) {
		super(beginIcon, itemName);
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.editable = editable;
	}

	//region Setter

	//设置值大小
	public void setValue(int value) {
		// The rebind is deferred through MenuItem2.refreshView, which returns false without effect
		// if the row is not attached.
		if (this.value != value) {
			this.value = value;
			refreshView();
		}
	}
	//endregion Setter

	//region Getter

	//获取当前值大小
	public int getValue() {
		return value;
	}

	/**
	 * initView shows this only when it is a String, so returning null, as here, leaves the value
	 * text as it was in the layout or the previous bind.
	 */
	protected Object getValueText() {
		return null;
	}
	//endregion Getter

	protected void onValueViewReady(View clickedView) {

	}

	protected void onValueChanged(View view, int oldValue, int newValue) {

	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_steppervalue_ios, null);
		}
		// Captured for the button lambdas so they receive the whole row rather than the tapped
		// button.
		View itemView = root;

		//设置左侧图标
		ImageView imageView = root.findViewById(DialogViewRes.listitem_icon_begin);

		//设置左侧名称
		AutoScaleTextView leftView = root.findViewById(DialogViewRes.listitem_name);

		//设置后侧图标小于号(减号)
		IOSImageView minus = root.findViewById(DialogViewRes.img_minus);
		minus.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.edit_minus_min));
		minus.setOnClickListener(v -> onMinusClicked(itemView, v));

		//设置方括号中的值
		AutoScaleTextView value = root.findViewById(DialogViewRes.listitem_value);
		// Editable values take the base color and call onValueViewReady when tapped; otherwise
		// they are grey and not clickable, which also removes a listener left on a recycled row.
		if (editable) {
			value.setTextColor(ResourceUtils.getColor(ColorRes.DZ_BASE_COLOR));
			value.setOnClickListener(v -> onValueClicked(value, v));
		} else {
			value.setTextColor(ResourceUtils.getColor(ColorRes.DZ_GRAY_COLOR));
			value.setOnClickListener(null);
			value.setClickable(false);
		}

		//设置后侧图标大于号(加号)
		IOSImageView add = root.findViewById(DialogViewRes.img_add);
		add.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.edit_add_max));
		add.setOnClickListener(v -> onPlusClicked(itemView, v));

		if (leftView == null)
			return null;

		// 更新减号、加号图标的颜色
		ColorStateList greyTint = ColorStateList.valueOf(ResourceUtils.getColor(ColorRes.DZ_GRAY_COLOR));
		ColorStateList originTint = ColorStateList.valueOf(ResourceUtils.getColor(ColorRes.DZ_BASE_COLOR));
		// Bounds are compared by equality; for example with min 0 and max 10, value 0 greys only
		// minus, 10 greys only plus, 5 greys neither, and min equal to max greys both.
		if (this.value == minValue && this.value == maxValue) {
			minus.setImageTintList(greyTint);
			add.setImageTintList(greyTint);
		} else if (this.value == minValue) {
			minus.setImageTintList(greyTint);
			add.setImageTintList(originTint);
		} else if (this.value == maxValue) {
			minus.setImageTintList(originTint);
			add.setImageTintList(greyTint);
		} else {
			minus.setImageTintList(originTint);
			add.setImageTintList(originTint);
		}

		if (ViewUtils.setImage(imageView, beginIcon)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		ViewUtils.setText(leftView, getShownName());
		Object valueText = getValueText();
		if (valueText instanceof String) {
			value.setText((String) valueText);
		}

		return root;
	}

	/**
	 * Steps by one within the bounds and writes the field directly rather than through setValue,
	 * so no refresh is scheduled here.
	 */
	private void onMinusClicked(View view, View clickedView) {
		if (value <= minValue) {
			return;
		}
		int oldValue = value;
		value--;
		onValueChanged(view, oldValue, value);
	}

	private void onPlusClicked(View view, View clickedView) {
		if (value >= maxValue) {
			return;
		}
		int oldValue = value;
		value++;
		onValueChanged(view, oldValue, getValue());
	}

	private void onValueClicked(AutoScaleTextView value, View view) {
		onValueViewReady(value);
	}
}
