/*
 * Menu item in the user editor that opens the county list when tapped, but only for county
 * administrators; for other users the click does nothing. The list opens from a posted runnable
 * with the current countyId, and the choice returns through a CountyPickedCallback bound to this
 * item.
 */
package app.manage;

import android.view.View;

import app.api.UserService;
import com.syrovia.view.menu.NameValueItem;

/**
 * 用来选择县级单位的菜单项
 */
class CountyPickerItem extends NameValueItem {

    final UserEditPage page;

    CountyPickerItem(UserEditPage page, CharSequence name, CharSequence value) {
        super(name, value);
        this.page = page;
    }

    private void pickCounty() {
        // 显示县级选择界面
        CountyListActivity.openWithFilter(
            page.activity,
            page.editedUser.countyId,
            true,
            new CountyPickedCallback(this)
        );
    }

    @Override
    public void onClick(View v) {
        if(UserService.isCountyAdmin()) {
            // 延后显示县级选择界面
            page.activity.postRunnable(() -> pickCounty());
        }
    }

}
