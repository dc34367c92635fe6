/*
 * Describes a menu row with an optional leading icon, a name on the left, a value text on the
 * right and a trailing icon shown according to valueVisible; a tap on the leading icon is passed
 * on as a click with the whole row as the view.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DialogLayoutRes;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

/**
 * 文本菜单条目
 */
public class ValueItem extends MenuItem2 {
	public Object value; // 显示文本项目
	private final boolean valueVisible; //显示右侧icon

	public ValueItem(Object itemName, Object value) {
		this(null, itemName, value, true);
	}

	public ValueItem(Object itemName, Object value, boolean isShowRight) {
		this(null, itemName, value, isShowRight);
	}

	public ValueItem(Object beginIcon, Object itemName, Object value, boolean isShowRight) {
		super(beginIcon, itemName);
		this.value = value;
		valueVisible = isShowRight;
	}

	//右侧显示内容
	protected Object getValue() {
		return value;
	}

	/**
	 * Subclasses may return another layout; initView looks up the same view ids in it and uses the
	 * icon and text views without null checks.
	 */
	protected int getLayoutResId() {
		return DialogLayoutRes.layout_item_common_value;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			root = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), null);
		}

		//设置左侧图标
		IOSImageView imageView = root.findViewById(DialogViewRes.listitem_icon_begin);
		View itemView = root;
		imageView.setOnClickListener(v -> onIconClicked(itemView, v));

		//设置两侧名称, 如果是SpannableString类型,同样可以解析
		IOSTextView leftView = root.findViewById(DialogViewRes.listitem_name);
		IOSTextView rightView = root.findViewById(DialogViewRes.listitem_value);
		IOSImageView rightImage = root.findViewById(DialogViewRes.listitem_icon_end);

		boolean hasImage = ViewUtils.setImage(imageView, beginIcon);
		if (hasImage) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		ViewUtils.setText(leftView, getShownName());
		ViewUtils.setText(rightView, getValue());
		// Only the trailing icon depends on valueVisible; the value text is set either way.
		rightImage.setVisibility(valueVisible ? View.VISIBLE : View.GONE);

		return root;
	}

	// 点击图标时按整个条目的点击处理
	private void onIconClicked(View itemView, View clickedView) {
		handleClick(itemView);
	}

	/**
	 * Delegates to MenuItem2.onClick with the given view; leading-icon taps pass the row root
	 * here.
	 */
	public void handleClick(final View clickedView) {
		onClick(clickedView);
	}
}
