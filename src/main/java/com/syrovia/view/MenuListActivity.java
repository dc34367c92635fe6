/*
 * Base for list screens that delegate to an activity listener. Subclasses set listView, then pass
 * menu items or an adapter; the first adapter is installed and later ones are copied into it.
 */
package com.syrovia.view;

import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;

import java.util.List;

/**
 * 列表界面的基类
 *
 */
public abstract class MenuListActivity extends DzActivity.DelegatingListener {

	public DzListViewActivity activity;
	protected DzListView listView;
	protected MenuAdapter adapter;

	protected MenuListActivity(DzActivity.ActivityListener activity) {
		super(activity);
	}

	/**
	 * Keeps one adapter instance on the list; listView must be assigned before the first call.
	 */
	protected void setMenuAdapter(MenuAdapter adapter) {
		if (this.adapter == null) {
			this.listView.setAdapter(this.adapter = adapter);
		} else {
			this.adapter.copyFrom(adapter);
			this.listView.refreshList();
		}
	}

	protected void setMenuItems(ItemsBuilder items) {
		if (items == null) return;

		List<MenuItem2> list = items.getItems();
		// Pads a non-empty list with a MarginItem at each end unless one is already there, e.g.
		// [A, B] becomes [Margin, A, B, Margin]; an empty list stays empty.
		if (!DzArrays.isEmpty(list)) {
			if (!(list.get(0) instanceof MarginItem)) {
				list.add(0, new MarginItem());
			}
			if (!(list.get(list.size() - 1) instanceof MarginItem)) {
				list.add(new MarginItem());
			}
		}

		this.setMenuAdapter(items.build());
	}

	protected void onTitleOptionClick(View view) {
	}

	protected void onTitleOption2Click(View view) {
	}

	protected void onTitleOption3Click(View view) {
	}

}
