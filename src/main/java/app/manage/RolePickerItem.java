/*
 * Menu item that opens RolePage for every user, posting the call with the current roleId. The
 * selection comes back through a RolePickedCallback tied to this item.
 */
package app.manage;

import android.view.View;

import com.syrovia.view.menu.NameValueItem;

/**
 * 用来显示角色拾取界面的菜单项
 */
class RolePickerItem extends NameValueItem {

    final UserEditPage page;

    RolePickerItem(UserEditPage page, CharSequence name, CharSequence value) {
        super(name, value);
        this.page = page;
    }

    private void pickRole() {
        // 显示角色选择界面
        RolePage.open(page.activity,
            page.editedUser.roleId,
            true,
            new RolePickedCallback(this)
        );
    }

    @Override
    public void onClick(View v) {
        // 延后显示角色选择界面
        page.activity.postRunnable(() -> pickRole());
    }

}
