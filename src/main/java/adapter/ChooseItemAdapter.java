/*
 * Supplies a list view with one text chip per string, held in the adapter's own copy of the
 * caller's list, and turns a tap on a chip into a listener call with that chip's string. setItems
 * replaces the whole copy and asks the view to redraw. Each click reads the listener field when it
 * fires, so the listener can be set or changed at any time.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the item chooser, one tappable chip per string; a tap hands the string to the
 * listener.
 */
public class ChooseItemAdapter extends BaseAdapter {

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    private final Context context;
    private final List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public ChooseItemAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given strings; null shows none. */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and an inflated one is cast too, so the layout's
        // root must be a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.u7_item_choose, parent, false);
        }
        final String item = getItem(position);
        view.setText(item);
        // The handler is set again on every bind so that a recycled chip reports the string it
        // shows now, not the one it showed before.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemSelected(item);
        });
        return view;
    }
}
