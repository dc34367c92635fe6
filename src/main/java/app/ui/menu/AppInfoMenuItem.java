/*
 * Builds the list row for the application-info menu item, filling in the app icon, the app name
 * and, if the layout has a version field, the version name.
 */
package app.ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.view.IdRes;
import com.syrovia.view.LayoutRes;
import com.syrovia.view.RoundImageView;
import com.syrovia.view.menu.MenuItem2;

public class AppInfoMenuItem extends MenuItem2 {
	public AppInfoMenuItem(int iconId, String itemName) {
		super(iconId, itemName);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a new layout is inflated only when no view was passed
		// in.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_app_info, null);
		}

		// 设置应用图标
		RoundImageView imgAppIcon = convertView.findViewById(IdRes.appIcon);
		// beginIcon and itemName are cast to an int resource id and to a String.
		imgAppIcon.setImageResource((int) beginIcon);

		// 设置应用名称
		TextView lblAppName = convertView.findViewById(IdRes.appName);
		lblAppName.setText((String) itemName);

		TextView lblVersion = convertView.findViewById(IdRes.version);
		// The version field is optional in the layout, so its text is only set when the view is
		// found.
		if (null != lblVersion) {
			lblVersion.setText(DzApplication.getVersionName(false));
		}

		return convertView;
	}
}
