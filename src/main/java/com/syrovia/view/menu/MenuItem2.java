/*
 * Base for menu rows. getView has the subclass's initView fill a new or recycled view, stores the
 * item on the view under a tag key, and keeps mView pointing at the view only while it is attached
 * to a window. refreshView merges redraw requests from many items into one posted pass, and
 * onClick forwards clicks from inner views to the enclosing AbsListView as item clicks.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.syrovia.view.OpeProgressListener;
import com.syrovia.view.TagKeyRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MenuItem2 implements View.OnClickListener {
	public int itemType = 0; // 数据项目类型

	public final Object itemName; // 名称条目

	public final Object beginIcon; // 图标条目

	protected ItemMode itemMode; // 显示模式

	protected int rootBackgroundColor = 0; // 数据项目的背景色

	protected Object itemTag; // 数据项目的Tag

	protected ViewGroup.LayoutParams viewContentLayoutParams = null; // 菜单条目ViewGroup的可调整属性

	protected OpeProgressListener opeProgressListener;

	/**
	 * Shared by all items and guarded by synchronizing on the map itself; used as a set, so an
	 * item queued twice is refreshed once.
	 */
	protected static final HashMap<MenuItem2, Boolean> sNeedRefreshViews = new HashMap<>(); // 需要更新的条目列表

	/**
	 * Set in onAttachedToWindow and cleared on detach, so it is null whenever the row is off
	 * screen or has been rebound to another item.
	 */
	protected View mView = null;

	public MenuItem2(Object beginIcon, Object itemName) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemTag = null;
	}

	public MenuItem2(Object beginIcon, Object itemName, Object itemTag) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemTag = itemTag;
	}

	//region Setter
	public void setItemMode(ItemMode itemMode) {
		if (this.itemMode != itemMode) {
			this.itemMode = itemMode;
		}
	}

	public void setRootBackgroundColor(int color) {
		if (rootBackgroundColor != color) {
			rootBackgroundColor = color;
		}
	}

	/**
	 * Compares by reference; passing the current object returns false and skips onTagChanged.
	 */
	public boolean setTag(Object newTag) {
		Object oldTag = this.itemTag;
		if (oldTag == newTag)
			return false;
		this.itemTag = newTag;
		onTagChanged(oldTag, newTag);
		return true;
	}

	public void setViewContentLayoutParams(ViewGroup.LayoutParams contentLayoutParams) {
		viewContentLayoutParams = contentLayoutParams;
	}
	// endregion Setter

	protected boolean isEnabled() {
		return true;
	}

	protected boolean isClickable() {
		return true;
	}

	//region Getter
	public ItemMode getItemMode() {
		return itemMode;
	}

	public int getRootBackgroundColor() {
		return rootBackgroundColor;
	}

	public Object getTag() {
		return itemTag;
	}

	public ViewGroup.LayoutParams getViewContentLayoutParams() {
		return viewContentLayoutParams;
	}

	protected Object getShownName() {
		return itemName;
	}

	public int getLayoutId() {
		return -1;
	}

	public static MenuItem2 getData(View view) {
		return view == null ? null : (MenuItem2) view.getTag(TagKeyRes.dzview_setTagKey_itemBase);
	}

	public View getView() {
		return mView;
	}

	public View getChild(int childId) {
		View rootView = getView();
		if (rootView == null)
			return null;

		return rootView.findViewById(childId);
	}
	//endregion Getter

	//region OnItemClickListener
	@Override
	public void onClick(View v) {
		// Clicks on the row itself are ignored; only a click from an inner view, while the row's
		// direct parent is an AbsListView, becomes performItemClick for the row's position.
		if (v == mView || mView == null || !(mView.getParent() instanceof AbsListView))
			return;

		AbsListView parent = (AbsListView) (mView.getParent());
		int position = parent.getPositionForView(mView);
		parent.performItemClick(v, position, parent.getItemIdAtPosition(position));
	}
	//endregion

	protected void onAttachedToWindow(View view) {
		mView = view;
	}

	protected void onDetachedFromWindow(View view) {
		mView = null;
	}

	public void setOpeProgressListener(OpeProgressListener listener) {
	}

	public boolean refreshView() {
		View view = getView();
		if (view == null)
			return false;

		// The first request posts one runnable a millisecond later; requests made before it runs
		// only join the map. The runnable copies and clears the map under the lock, then rebinds
		// outside it; an item whose view has since detached passes null and is skipped.
		synchronized (sNeedRefreshViews) {
			if (sNeedRefreshViews.isEmpty()) {
				sNeedRefreshViews.put(this, true);

				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						List<MenuItem2> needRefreshViews;
						synchronized (sNeedRefreshViews) {
							needRefreshViews = new ArrayList<>(sNeedRefreshViews.keySet());
							sNeedRefreshViews.clear();
						}
						for (MenuItem2 item : needRefreshViews) {
							item.refreshView(item.getView());
						}
					}
				}, 1);
			} else {
				sNeedRefreshViews.put(this, true);
			}

			return true;
		}
	}

	public boolean refreshView(View view) {
		if (view == null)
			return false;
		ViewParent parent = view.getParent();
		// initView needs the parent, so a view that is not in a ViewGroup is not refreshed.
		if (!(parent instanceof ViewGroup))
			return false;

		return initView(view, (ViewGroup) parent) != null;
	}

	protected abstract View initView(View view, ViewGroup parent);

	public View getView(ViewGroup parent) {
		if (parent == null)
			return null;

		return getView(0, null, parent);
	}

	public View getViewAndAdd(ViewGroup parent) {
		View result = getView(parent);
		if (result != null)
			parent.addView(result);

		return result;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = initView(convertView, parent);
		if (result == null)
			return null;

		if (result != convertView) {
			// Only freshly created views get the listener, since a recycled view already has one;
			// it reads the tag at callback time, so it always notifies the item currently bound to
			// the view.
			result.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					Object tag = v.getTag(TagKeyRes.dzview_setTagKey_itemBase);
					if (tag instanceof MenuItem2) {
						((MenuItem2) tag).onAttachedToWindow(v);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					Object tag = v.getTag(TagKeyRes.dzview_setTagKey_itemBase);
					if (tag instanceof MenuItem2) {
						((MenuItem2) tag).onDetachedFromWindow(v);
					}
				}
			});
		}

		MenuItem2 itemBase = getData(result);
		// When a recycled view moves from another item to this one while on screen, the old item
		// is told it detached before the tag changes, and this item is told it attached, keeping
		// each mView accurate.
		if (this != itemBase) {
			boolean isAttachedToWindow = result.getWindowToken() != null;

			// 判断如果 convertView 有关联的数据，而且在 window 上，那么要 callback 相关消息
			if (itemBase != null) {
				if (isAttachedToWindow) {
					itemBase.onDetachedFromWindow(result);
				}
			}

			result.setTag(TagKeyRes.dzview_setTagKey_itemBase, this);

			// 设置数据并回调不为空的界面
			if (isAttachedToWindow) {
				onAttachedToWindow(result);
			}
		}

		if (isClickable()) {
			result.setOnClickListener(this);
		}
		return result;
	}

	protected void onTagChanged(Object oldTag, Object newTag) {
	}
}
