/*
 * Describes a menu row with a name and a check box. initView inflates or reuses the row, shows the
 * stored checked state and the name, and sends later changes of the box to the onCheckedChange
 * hook, which does nothing here and is there for subclasses to override.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSStyleView;

/**
 * 复选框菜单条目
 */
public class CheckBoxItem extends MenuItem2 {
	public boolean checked; // 是否选中状态

	public CheckBoxItem(int itemNameId, boolean checked) {
		this(null, itemNameId, checked);
	}

	public CheckBoxItem(Object beginIcon, Object itemName, boolean checked) {
		super(beginIcon, itemName);
		this.checked = checked;
	}

	//获取选中状态
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_checkbox, null);
		}

		//设置左侧名称, 如果是SpannableString类型,同样可以解析
		TextView nameView = root.findViewById(DialogViewRes.list_item_name);
		CheckBox checkBox = root.findViewById(DialogViewRes.list_item_checkbox);
		// Clearing the listener before setChecked matters on a recycled row: restoring this item's
		// state would otherwise fire the listener left by the item that last used this view.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isChecked());
		checkBox.setOnCheckedChangeListener(this::onCheckChanged);
		if (nameView == null)
			return null;

		ViewUtils.setText(nameView, getShownName());
		return root;
	}

	/**
	 * Tags every change as a UI click; the checked field itself is left unchanged.
	 */
	private void onCheckChanged(CompoundButton button, boolean isChecked) {
		onCheckedChange(button, isChecked, IOSStyleView.OnChangeType.UIClick);
	}

	protected void onCheckedChange(View view, boolean isChecked, IOSStyleView.OnChangeType type) {

	}
}
