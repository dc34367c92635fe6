/*
 * Builds one list row that steps through entries. initView inflates the navigator layout only when
 * no recycled view is given, then on every bind rewrites the name, the one-based position and both
 * arrow states, so a reused row never keeps another entry's values. Clicks go straight to the
 * Listener, which moves to the other entry.
 */
package menuitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.NonInteractiveItem;
import com.syrovia.ycjqgl.R;

/**
 * Steps through a list: the current entry's name, its position ("3 / 7") and buttons to the
 * previous and the next entry. The buttons are disabled at the first and the last index.
 */
public class NavigatorItem extends NonInteractiveItem {

    public interface Listener {
        void onNext();

        void onPrevious();
    }

    private final int index;
    private final String name;
    private final int lastIndex;
    private final Listener listener;

    public NavigatorItem(int index, String name, int lastIndex, Listener listener) {
        super(null, name);
        this.index = index;
        this.name = name;
        this.lastIndex = lastIndex;
        this.listener = listener;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_navigator, parent, false);
        }
        ImageView previousView = root.findViewById(R.id.navigator_previous);
        ImageView nextView = root.findViewById(R.id.navigator_next);
        TextView nameView = root.findViewById(R.id.navigator_name);
        TextView positionView = root.findViewById(R.id.navigator_position);

        nameView.setText(name);
        // Positions are shown one-based: index 2 with lastIndex 6 passes 3 and 7 to the format
        // string.
        positionView.setText(ResourceUtils.formatString(R.string.navigator_position, index + 1, lastIndex + 1));

        // With lastIndex 0 both flags are false, so a one-entry list disables both arrows.
        boolean hasPrevious = index > 0;
        boolean hasNext = index < lastIndex;
        previousView.setEnabled(hasPrevious);
        // A disabled arrow is dimmed to 30% opacity, and an enabled one is set back to full,
        // because a recycled view may carry the dimmed alpha from an earlier bind.
        previousView.setAlpha(hasPrevious ? 1f : 0.3f);
        previousView.setOnClickListener(v -> listener.onPrevious());
        nextView.setEnabled(hasNext);
        nextView.setAlpha(hasNext ? 1f : 0.3f);
        nextView.setOnClickListener(v -> listener.onNext());
        return root;
    }
}
