package items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.ViewUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ITobacco;

import java.util.ArrayList;
import java.util.List;

import app.api.TobaccoService;

/**
 * A tobacco row of the tobacco lists: name, details (specification, origin, codes or print time),
 * price, an optional check box (R.id.checkTobacco, mirroring Tobacco.isChecked) and an optional
 * print button that hands the tobacco to the {@link Callback}.
 */
public class TobaccoItem extends MenuItem2 {

    /**
     * Receives the tobacco whose print button was tapped.
     */
    public interface Callback {
        void onPrint(ITobacco.Tobacco tobacco);
    }

    protected final Context context;
    protected final ITobacco.Tobacco tobacco;
    protected final boolean checkable;
    protected final boolean printable;
    protected final Callback callback;

    /**
     * A checkable row has no print button; any other row has one when a callback is given.
     */
    public TobaccoItem(Context context, ITobacco.Tobacco tobacco, boolean checkable, Callback callback) {
        this(context, tobacco, checkable, !checkable, callback);
    }

    public TobaccoItem(Context context, ITobacco.Tobacco tobacco, boolean checkable, boolean printable, Callback callback) {
        super(null, tobacco.tobaccoName);
        this.context = context;
        this.tobacco = tobacco;
        this.checkable = checkable;
        this.printable = printable && callback != null;
        this.callback = callback;
    }

    public ITobacco.Tobacco getTobacco() {
        return tobacco;
    }

    /**
     * A printed entry (print history) shows the price it was printed with; any other entry the
     * price that applies to the current user.
     */
    protected double getPrice() {
        return TextUtils.isEmpty(tobacco.printTime) ? TobaccoService.getTobaccoPrice(tobacco) : tobacco.price;
    }

    protected String getDetails() {
        if (!TextUtils.isEmpty(tobacco.printTime)) {
            return tobacco.printTime;
        }
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(tobacco.specification)) parts.add(tobacco.specification);
        if (!TextUtils.isEmpty(tobacco.proPlace)) parts.add(tobacco.proPlace);
        if (!TextUtils.isEmpty(tobacco.barCode)) parts.add(tobacco.barCode);
        else if (!TextUtils.isEmpty(tobacco.boxCode)) parts.add(tobacco.boxCode);
        return TextUtils.join("  ", parts);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_tobacco, parent, false);
        }
        CheckBox checkBox = root.findViewById(R.id.checkTobacco);
        TextView nameView = root.findViewById(R.id.tobacco_item_name);
        TextView detailView = root.findViewById(R.id.tobacco_item_detail);
        TextView priceView = root.findViewById(R.id.tobacco_item_price);
        ImageView printView = root.findViewById(R.id.tobacco_item_print);

        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        checkBox.setChecked(tobacco.isChecked);

        nameView.setText(TextUtils.isEmpty(tobacco.tobaccoName) ? ResourceUtils.getString(R.string.item_value_empty) : tobacco.tobaccoName);
        String details = getDetails();
        detailView.setText(details);
        detailView.setVisibility(TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE);
        priceView.setText(ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(getPrice())));

        printView.setVisibility(printable ? View.VISIBLE : View.GONE);
        printView.setOnClickListener(printable ? v -> callback.onPrint(tobacco) : null);
        return root;
    }
}
