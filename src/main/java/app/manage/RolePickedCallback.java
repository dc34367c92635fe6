/*
 * Receives the role chosen on RolePage. A Role result sets the picker item's text to its name and
 * UserEditPage.editedUser.roleId to its id, and any other object is ignored.
 */
package app.manage;

import android.app.Activity;

import com.syrovia.view.DzActivity;
import com.syrovia.ycjqgl.model.IRole;

/**
 * 角色选择的回调接口
 */
class RolePickedCallback extends DzActivity.ActivityListener {

    final RolePickerItem picker;

    RolePickedCallback(RolePickerItem picker) {
        this.picker = picker;
    }

    @Override
    public void onOk(Activity activity, Object object) {
        if(object instanceof IRole.Role) {
            IRole.Role role = (IRole.Role) object;
            picker.setValue(role.roleName);
            // 保存选择的角色ID
            picker.page.editedUser.roleId = role.id;
        }
    }

}
