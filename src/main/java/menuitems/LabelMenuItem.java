package menuitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.menu.NonInteractiveItem;
import com.syrovia.ycjqgl.R;

import app.label.LabelPrintHelper;

/**
 * Shows a label template: the row holds a LabelView that loads the label's file. Once the file is
 * loaded the owner gets the view (to fill and redraw it) and the file path.
 */
public class LabelMenuItem extends NonInteractiveItem {

    /**
     * The views of one preview row.
     */
    public static class LabelHolder {
        public final View rootView;
        public final LabelView labelView;
        /** The file the label view holds, or null before the first load. */
        String loadedPath;

        LabelHolder(View rootView, LabelView labelView) {
            this.rootView = rootView;
            this.labelView = labelView;
        }
    }

    public interface Callback {
        void onLabelOpened(LabelHolder holder, String path);
    }

    private final LabelsManager.LabelInfo labelInfo;
    private final Callback callback;

    public LabelMenuItem(LabelsManager.LabelInfo labelInfo, Callback callback) {
        super(null, labelInfo.labelName);
        this.labelInfo = labelInfo;
        this.callback = callback;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        LabelHolder holder;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_label_preview, parent, false);
            FrameLayout container = root.findViewById(R.id.label_preview_container);
            LabelView labelView = new LabelView(parent.getContext());
            container.addView(labelView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LabelPrintHelper.calcLabelHeight(parent.getContext(), labelInfo)));
            holder = new LabelHolder(root, labelView);
            root.setTag(holder);
        } else {
            holder = (LabelHolder) root.getTag();
            ViewGroup.LayoutParams lp = holder.labelView.getLayoutParams();
            lp.height = LabelPrintHelper.calcLabelHeight(parent.getContext(), labelInfo);
            holder.labelView.setLayoutParams(lp);
        }

        // The file is loaded once per view; binding the same row again keeps what is shown.
        String path = labelInfo.getFileName();
        if (path != null && !path.equals(holder.loadedPath)) {
            holder.labelView.loadFile(path);
            holder.loadedPath = path;
            if (callback != null) callback.onLabelOpened(holder, path);
        }
        return root;
    }
}
