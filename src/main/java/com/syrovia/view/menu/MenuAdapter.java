package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter over menu items: each row is the view its item builds. The adapter keeps its own
 * copy of the items, so callers change it only through setItems and then refresh the list.
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * ListView reads the type count once per setAdapter, so it is fixed. Each item class inflates
     * its own layout, so a class is a view type; classes beyond the count still show, their rows
     * are just not recycled.
     */
    protected static final int VIEW_TYPE_COUNT = 32;

    protected final List<MenuItem2> items = new ArrayList<>();
    protected final HashMap<Class<?>, Integer> viewTypes = new HashMap<>();

    public MenuAdapter() {
    }

    public MenuAdapter(List<? extends MenuItem2> items) {
        setItems(items);
    }

    public void setItems(ItemsBuilder builder) {
        setItems(builder == null ? null : builder.getItems());
    }

    /**
     * A null list empties the adapter.
     */
    public void setItems(List<? extends MenuItem2> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void copyFrom(MenuAdapter adapter) {
        setItems(adapter == null ? null : adapter.items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = items.get(position).getClass();
        Integer type = viewTypes.get(itemClass);
        if (type == null) {
            if (viewTypes.size() >= VIEW_TYPE_COUNT) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            type = viewTypes.size();
            viewTypes.put(itemClass, type);
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(position, convertView, parent);
    }
}
