/*
 * A concrete separate-value row that names its layout and supplies null as the value text. The
 * base passes that null to ViewUtils.setText, whose result decides whether the value view is
 * shown.
 */
package com.syrovia.view.menu;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.DialogLayoutRes;

import java.util.List;

public class SeparateValueItem extends SeparateValueItemBase {
	public SeparateValueItem(Object name, int separatorValue, Object separates) {
		this(name, separatorValue, separates, null);
	}

	public SeparateValueItem(Object name, int separatorValue, Object separates, List<Integer> notSupportedIndexList) {
		super(null, name, separatorValue, separates, notSupportedIndexList);
	}

	@Override
	protected int getLayoutId3() {
		return DialogLayoutRes.layout_item_separatevalue;
	}

	@Override
	protected Object getValueText() {
		return null;
	}

	@Override
	protected void onValueChanged(View view, int value, int position, IOSStyleView.OnChangeType changeType) {
		throw new AbstractMethodError();
	}
}
