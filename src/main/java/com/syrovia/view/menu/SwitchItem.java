/*
 * Describes a menu row with a name, an optional icon, a switch and an optional text that follows
 * the switch state. initView colors and sets the switch from checked, shows the option for the
 * current state on the right, and routes toggles to onSwitchChange, which does nothing here.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorRes;
import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * 开关菜单条目
 */
public class SwitchItem extends MenuItem2 {
	/**
	 * Read as a pair, index 0 for unchecked and 1 for checked; any further entries are ignored.
	 */
	public Object[] options; // 开关的状态正在呈现时，可选项
	public boolean checked; // 是否选中状态

	public SwitchItem(int itemNameId, boolean checked) {
		this(null, itemNameId, checked);
	}

	public SwitchItem(Object beginIcon, Object itemName, boolean checked) {
		super(beginIcon, itemName);
		this.checked = checked;
	}

	//region Getter

	//当前状态对应的可选项
	protected Object getCurrentOption() {
		// For example options {Off, On} with checked true yields On; null or fewer than two
		// entries yields null.
		return options != null && options.length >= 2 ? options[checked ? 1 : 0] : null;
	}

	//获取选中状态
	public boolean isChecked() {
		return checked;
	}
	// endregion Getter

	//设置选择状态改变后的操作（由继承者实现）
	protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(DialogLayoutRes.layout_item_switchervalue_ios, null);
		}

		//设置左侧图标
		ImageView imageView = root.findViewById(DialogViewRes.listitem_icon_begin);

		//设置左侧名称
		AutoScaleTextView leftView = root.findViewById(DialogViewRes.listitem_name);

		//设置两侧的文本
		TextView rightView = root.findViewById(DialogViewRes.listitem_value);

		//设置开关图标
		SwitchButton switchButton = root.findViewById(DialogViewRes.listitem_switcher);
		switchButton.setColor(ResourceUtils.getColor(ColorRes.MY_BASE_COLOR), ResourceUtils.getColor(ColorRes.MY_BACKGROUND_COLOR));
		switchButton.setEnabled(true);
		switchButton.setChecked(isChecked());
		// The listener is attached after setChecked, and a toggle leaves the checked field
		// unchanged; only onSwitchChange is told of the new state.
		switchButton.setOnCheckedChangeListener(this::onSwitchChanged);

		if (leftView == null)
			return null;

		if (ViewUtils.setImage(imageView, beginIcon)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		ViewUtils.setText(leftView, getShownName());
		// The right text is hidden when setText reports nothing shown, including when options is
		// missing.
		rightView.setVisibility(ViewUtils.setText(rightView, getCurrentOption()) ? View.VISIBLE : View.GONE);

		return root;
	}

	/**
	 * Every toggle from the switch is reported as a UI click.
	 */
	private void onSwitchChanged(SwitchButton buttonView, boolean isChecked) {
		onSwitchChange(buttonView, isChecked, IOSStyleView.OnChangeType.UIClick);
	}
}
