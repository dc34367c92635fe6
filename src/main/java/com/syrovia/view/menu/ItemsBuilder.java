/*
 * Assembles an ordered list of menu rows and wraps it in a MenuAdapter. No separate group state is
 * kept: getGroupType inspects the last item added, and every add and end method except appendItem
 * uses that to decide whether to insert a divider, footer or hint, or to drop an empty header. A
 * typical sequence is a blank item, several addItem calls, then endGroup, repeated per section,
 * then build.
 */
package com.syrovia.view.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单数据项目创建工具
 */
public class ItemsBuilder {
	/**
	 * Like null, passing this as an end or finish name suppresses the HinterItem that a name would
	 * otherwise add when no group is open.
	 */
	public static final Object sentinel = new Object(); // 哨兵

	protected enum GroupType {
		None,		// 无条目
		NoItem,		// 组无条目
		AutoHide,	// 组自动隐藏
		Group		// 有条目
	}

	protected final List<MenuItem2> items = new ArrayList<>();

	public ItemMode defaultItemMode = ItemMode.Rectangle;

	public ItemsBuilder() {
	}

	public ItemsBuilder(ItemMode dItemMode) {
		this.defaultItemMode = dItemMode;
	}

	public ItemsBuilder addItem(MenuItem2 item) {
		return addItemInMode(item, defaultItemMode);
	}

	public ItemsBuilder addItemInMode(MenuItem2 item, ItemMode itemMode) {
		item.setItemMode(itemMode);
		// When the last item is a content row (Group), a ListDividerItem, or an InsetDividerItem
		// in rounded mode, goes in before the new item; after a header or a closed group nothing
		// is inserted.
		switch (itemMode) {
			case Customize:
			case Rectangle: {
				switch (getGroupType()) {
					case Group:
						items.add(new ListDividerItem());
						break;
				}
				items.add(item);
			} break;
			case RoundedRectangle: {
				switch (getGroupType()) {
					case Group: {
						items.add(new InsetDividerItem(itemMode));
					} break;
				}
				items.add(item);
			} break;
		}
		return this;
	}

	/**
	 * Appends with no divider and no group check, so callers handle separation themselves.
	 */
	public ItemsBuilder appendItem(MenuItem2 item, ItemMode itemMode) {
		item.setItemMode(itemMode);
		items.add(item);
		return this;
	}

	public ItemsBuilder addBlankItem() {
		return addNamedBlankItem(null);
	}

	public ItemsBuilder addNamedBlankItem(Object name) {
		return addBlankEntry(name, true);
	}

	public ItemsBuilder addBlankEntry(Object name, boolean autoHidable) {
		closeOpenGroup();

		switch (defaultItemMode) {
			case Customize:
			case Rectangle: {
				if (autoHidable) {
					items.add(new HeaderItem(name));
				} else {
					items.add(new HeaderItem.HeaderItemWithoutSeparator(name));
				}
			} break;
			case RoundedRectangle: {
				if (autoHidable) {
					items.add(new HeaderItem(defaultItemMode, name, false));
				} else {
					items.add(new HeaderItem.HeaderItemWithoutSeparator(defaultItemMode, name, false));
				}
			} break;
		}

		return this;
	}

	public ItemsBuilder addHiddenItem() {
		return addHiddenNamedItem(null);
	}

	public ItemsBuilder addHiddenNamedItem(Object name) {
		return addHiddenItemOf(name, true);
	}

	public ItemsBuilder addHiddenItemOf(Object name, boolean autoHidable) {
		closeOpenGroup();
		if (autoHidable) {
			items.add(new HeaderItem(name, false));
		} else {
			items.add(new HeaderItem.HeaderItemWithoutSeparator(name, false));
		}
		return this;
	}

	public ItemsBuilder endGroup() {
		return endGroupWith(null);
	}

	/**
	 * Example: after [Header, a] the type is Group and a FooterItem is added; after a lone header,
	 * closeOpenGroup resolves it; after a footer the type is None and only a non-null,
	 * non-sentinel name adds a HinterItem.
	 */
	public ItemsBuilder endGroupWith(Object endName) {
		switch (defaultItemMode) {
			case Customize:
			case Rectangle: {
				switch (getGroupType()) {
					case Group:
						items.add(new FooterItem(endName));
						break;
					case None:
						if (endName != null && endName != sentinel)
							items.add(new HinterItem(endName));
						break;
					default:
						closeOpenGroup();
						break;
				}
			} break;
			case RoundedRectangle: {
				switch (getGroupType()) {
					case Group:
						items.add(new FooterItem(defaultItemMode, endName, false));
						break;
					case None:
						if (endName != null && endName != sentinel)
							items.add(new HinterItem(endName));
						break;
					default:
						closeOpenGroup();
						break;
				}
			} break;
		}

		return this;
	}

	/**
	 * An AutoHide header with no rows under it is removed; a NoItem header is replaced by a
	 * HinterItem carrying its name, or just removed if it has none; a group with rows gets its
	 * footer through endGroup.
	 */
	protected void closeOpenGroup() {
		switch (getGroupType()) {
			case AutoHide:
				items.remove(items.size() - 1);
				break;
			case NoItem: {
				MenuItem2 lastItem = getLastItem();
				items.remove(items.size() - 1);
				if (lastItem.itemName != null) {
					items.add(new HinterItem(lastItem.itemName));
				}
			} break;
			case Group:
				endGroup();
				break;
			default:
				break;
		}
	}

	public ItemsBuilder finishGroup() {
		return finishGroupWith(null);
	}

	public ItemsBuilder finishGroupWith(Object finishName) {
		switch (getGroupType()) {
			case Group:
				items.add(new FooterItem(finishName, false));
				break;
			case None:
				if (finishName != null && finishName != sentinel)
					items.add(new HinterItem(finishName));
				break;
			default:
				closeOpenGroup();
				break;
		}
		return this;
	}

	public MenuAdapter build() {
		return new MenuAdapter(getItems());
	}

	/**
	 * Returns the builder's own list, not a copy, so changes to it change the builder's contents.
	 */
	public List<MenuItem2> getItems() {
		return items;
	}

	/**
	 * Footers, hints, margins and dividers mean no group is open; a header means a group was
	 * started with no rows yet, split by whether its separator is shown; any other item is a
	 * content row.
	 */
	protected GroupType getGroupType() {
		MenuItem2 lastItem = getLastItem();
		if (lastItem == null)
			return GroupType.None;
		if (lastItem instanceof FooterItem)
			return GroupType.None;
		if (lastItem instanceof HinterItem)
			return GroupType.None;
		if (lastItem instanceof MarginItem)
			return GroupType.None;
		if (lastItem instanceof ListDividerItem)
			return GroupType.None;
		if (lastItem instanceof InsetDividerItem)
			return GroupType.None;
		if (lastItem instanceof HeaderItem) {
			HeaderItem last = (HeaderItem) lastItem;
			if (last.isSeparatorShown()) {
				return GroupType.AutoHide;
			} else {
				return GroupType.NoItem;
			}
		}
		return GroupType.Group;
	}

	protected MenuItem2 getLastItem() {
		if (items.isEmpty())
			return null;
		return items.get(items.size() - 1);
	}
}
