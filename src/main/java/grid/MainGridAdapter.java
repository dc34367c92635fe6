/*
 * Builds the home grid's tiles from a list of GridItem, one tile per entry, in list order. A tile
 * view is inflated from u7_item_main_grid only when the grid offers none to reuse. Each bind then
 * writes every field of the item onto it, including its tap listener. The list reference is kept
 * as given, not copied, and null becomes an empty list.
 */
package grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the home grid: one tile per {@link GridItem}, a tap runs the item's listener.
 */
public class MainGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<GridItem> items;

    public MainGridAdapter(Context context, List<GridItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.u7_item_main_grid, parent, false);
        }
        GridItem item = getItem(position);
        ImageView iconView = view.findViewById(R.id.grid_item_icon);
        TextView textView = view.findViewById(R.id.grid_item_text);

        // Every property is set on each bind because a reused tile still carries the previous
        // item's background, icon, padding, colours and listener.
        view.setBackground(item.background);
        iconView.setImageDrawable(DrawableUtils.tint(context, item.iconRes, item.iconColorRes));
        iconView.setBackground(item.iconShape);
        iconView.setPadding(item.iconPadding, item.iconPadding, item.iconPadding, item.iconPadding);
        textView.setText(item.text);
        textView.setTextColor(item.textColor);
        view.setOnClickListener(item.listener);
        return view;
    }
}
