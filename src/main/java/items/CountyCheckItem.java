package items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ICounty;

/**
 * A county row with a check box (R.id.listitem_check) showing County.isChecked; every change of the
 * box goes to the listener.
 */
public class CountyCheckItem extends MenuItem2 {
    protected final ICounty.County county;
    private final CompoundButton.OnCheckedChangeListener listener;

    public CountyCheckItem(ICounty.County county, CompoundButton.OnCheckedChangeListener listener) {
        super(null, county.countyName);
        this.county = county;
        this.listener = listener;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_county_check, parent, false);
        }
        TextView nameView = root.findViewById(R.id.county_item_name);
        CheckBox checkBox = root.findViewById(R.id.listitem_check);
        nameView.setText(county.countyName);
        // The listener is removed while the box takes the county's state, so binding reports no
        // change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(county.isChecked);
        checkBox.setOnCheckedChangeListener(listener);
        return root;
    }
}
