package items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;

/**
 * A label template row of the template list: name and size, and for a local label an options
 * button. A tap is left to the owner (override onClick).
 */
public class LabelItem extends MenuItem2 {

    /** Gestures on the row other than a tap. */
    public enum Action {
        LongPress
    }

    public interface Callback {
        /** The options button of a local label was tapped. */
        void onOptionsClick();

        void onAction(Action action);
    }

    protected final LabelsManager.LabelInfo labelInfo;
    protected final boolean local;
    protected final Callback callback;

    public LabelItem(LabelsManager.LabelInfo labelInfo, boolean local, Callback callback) {
        super(null, labelInfo.labelName);
        this.labelInfo = labelInfo;
        this.local = local;
        this.callback = callback;
    }

    public LabelsManager.LabelInfo getLabelInfo() {
        return labelInfo;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_label, parent, false);
        }
        TextView nameView = root.findViewById(R.id.label_item_name);
        TextView sizeView = root.findViewById(R.id.label_item_size);
        ImageView optionsView = root.findViewById(R.id.label_item_options);

        nameView.setText(TextUtils.isEmpty(labelInfo.labelName) ? labelInfo.fileName : labelInfo.labelName);
        sizeView.setText(ResourceUtils.formatString(R.string.label_item_size,
                ViewUtils.formatNumber(labelInfo.labelWidth), ViewUtils.formatNumber(labelInfo.labelHeight)));
        optionsView.setVisibility(local ? View.VISIBLE : View.GONE);
        optionsView.setOnClickListener(local ? v -> callback.onOptionsClick() : null);
        root.setOnLongClickListener(v -> {
            callback.onAction(Action.LongPress);
            return true;
        });
        return root;
    }
}
