package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice panel laid over a screen: a title bar with cancel and confirm, and up to three linked
 * columns of options (the second column lists the entries of the first column's choice, the third
 * those of the second's). Confirm hands the chosen positions to the listener. Made by
 * {@link builder.SortDialogBuilder}.
 */
public class SortDialog {

    public interface OnOptionSelectedListener {
        /**
         * @param option    position chosen in the first column
         * @param subOption position chosen in the second column (0 without one)
         * @param subSubOption position chosen in the third column (0 without one)
         * @param v         the confirm button
         */
        void onOptionSelected(int option, int subOption, int subSubOption, View v);
    }

    private final Context context;
    private final OnOptionSelectedListener listener;
    private final String titleText;
    private final int normalColor;
    private final int highlightColor;
    private final ViewGroup decorView;

    private List<String> options = new ArrayList<>();
    private List<List<String>> subOptions;
    private List<List<List<String>>> subSubOptions;
    private final int[] selected = new int[3];

    private View rootView;
    private final OptionColumn[] columns = new OptionColumn[3];

    public SortDialog(Context context, OnOptionSelectedListener listener, String titleText, int normalColor, int highlightColor, ViewGroup decorView) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
        this.decorView = decorView;
    }

    /**
     * The options of the three columns; the second and third may be null.
     */
    public void setOptions(List<String> options, List<List<String>> subOptions, List<List<List<String>>> subSubOptions) {
        this.options = options == null ? new ArrayList<>() : options;
        this.subOptions = subOptions;
        this.subSubOptions = subSubOptions;
        selected[0] = selected[1] = selected[2] = 0;
    }

    /** Preselects a position of the first column. */
    public void setSelectedOption(int option) {
        selected[0] = option;
        selected[1] = selected[2] = 0;
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    public void show() {
        if (decorView == null || isShowing()) return;
        rootView = LayoutInflater.from(context).inflate(R.layout.u7_dialog_sort, decorView, false);
        TextView titleView = rootView.findViewById(R.id.sort_dialog_title);
        titleView.setText(titleText);
        rootView.findViewById(R.id.sort_dialog_cancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.sort_dialog_confirm).setOnClickListener(this::onConfirm);
        // A tap outside the panel cancels; taps on the panel stay there.
        rootView.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.sort_dialog_panel).setOnClickListener(v -> { });

        LinearLayout columnsLayout = rootView.findViewById(R.id.sort_dialog_columns);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new OptionColumn(i);
            columnsLayout.addView(columns[i].listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        refreshColumns();
        decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void onConfirm(View v) {
        dismiss();
        if (listener != null) listener.onOptionSelected(selected[0], selected[1], selected[2], v);
    }

    /** The entries of a column as they follow from the choices of the columns before it. */
    private List<String> entriesOf(int column) {
        switch (column) {
            case 0:
                return options;
            case 1:
                return subOptions == null || selected[0] >= subOptions.size() ? null : subOptions.get(selected[0]);
            default:
                if (subSubOptions == null || selected[0] >= subSubOptions.size()) return null;
                List<List<String>> level = subSubOptions.get(selected[0]);
                return level == null || selected[1] >= level.size() ? null : level.get(selected[1]);
        }
    }

    private void refreshColumns() {
        for (OptionColumn column : columns) {
            List<String> entries = entriesOf(column.index);
            column.entries = entries == null ? new ArrayList<>() : entries;
            column.listView.setVisibility(entries == null ? View.GONE : View.VISIBLE);
            column.notifyDataSetChanged();
            column.listView.setSelection(Math.max(0, selected[column.index] - 2));
        }
    }

    private void select(int column, int position) {
        selected[column] = position;
        // A new choice resets the columns that follow it.
        for (int i = column + 1; i < selected.length; i++) selected[i] = 0;
        refreshColumns();
    }

    /**
     * One column: a list of options, the chosen one in the highlight colour.
     */
    private class OptionColumn extends BaseAdapter {
        final int index;
        final ListView listView;
        List<String> entries = new ArrayList<>();

        OptionColumn(int index) {
            this.index = index;
            listView = new ListView(context);
            listView.setDivider(null);
            listView.setAdapter(this);
            listView.setOnItemClickListener((parent, view, position, id) -> select(index, position));
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public String getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(context).inflate(R.layout.u7_item_sort_option, parent, false);
            }
            view.setText(getItem(position));
            view.setTextColor(position == selected[index] ? highlightColor : normalColor);
            return view;
        }
    }
}
