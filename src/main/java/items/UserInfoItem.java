/*
 * Shows the profile row from a name and a description fixed at construction. initView reuses the
 * given view, or inflates u7_item_user_info when there is none, and writes both texts into it on
 * every bind.
 */
package items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.NonInteractiveItem;
import com.syrovia.ycjqgl.R;

/**
 * The settings page's profile row: the logged-in user's name with a line under it (city, or city
 * and county).
 */
public class UserInfoItem extends NonInteractiveItem {
    private final String userName;
    private final String description;

    public UserInfoItem(String userName, String description) {
        super(null, userName);
        this.userName = userName;
        this.description = description;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_user_info, parent, false);
        }
        TextView nameView = root.findViewById(R.id.user_info_name);
        TextView descriptionView = root.findViewById(R.id.user_info_description);
        nameView.setText(userName);
        descriptionView.setText(description);
        // A null or empty description hides its line. Visibility is set on every bind, so a reused
        // row whose line was hidden shows it again when the new description has text.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        return root;
    }
}
