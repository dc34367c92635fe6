/*
 * Edits a role's name and permission set, and saves or deletes the role through RoleApi. open
 * stores the role, or a new one, in the static editingRole. onPostCreate2 then collects
 * selectedPermissions from the cached PermissionApi.permissions and builds the form. Switch
 * changes update selectedPermissions, and saveRole writes them back into editingRole.permissionIds
 * as ids joined by "*****". Save and delete each replace RoleApi's notifier handlers with their
 * own, and close the screen on message 3 or 4 respectively.
 */
package app.manage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.IRole;

import java.util.ArrayList;
import java.util.List;

import app.api.PermissionApi;
import app.api.RoleApi;

/**
 * 角色编辑
 */
public class RoleEditActivity extends MenuListActivity {
    /**
     * Shared static state: set by open, read and changed by the form callbacks, and sent to
     * RoleApi as it stands.
     */
    private static IRole.Role editingRole;
    private List<IRole.Permission> permissions;
    /**
     * Initially filled by loadPermissions from the role's stored ids, then appended to as switches
     * turn on and reduced as they turn off.
     */
    private List<IRole.Permission> selectedPermissions;
    private AlertView dialog;


    private RoleEditActivity(DzActivity.ActivityListener listener) {
        super(listener);
    }

    /**
     * 保存角色信息
     */
    private void saveRole(View v) {
        // A blank name blocks saving and shows a hint toast.
        if (TextUtils.isEmpty(StringUtils.trim(editingRole.roleName))) {
            ToastUtils.show(ResourceUtils.getString(R.string.role_hint_roleName));
            return;
        }

        StringBuilder permissionIds = new StringBuilder();
        // An empty selection saves an empty string.
        if (DzArrays.isEmpty(selectedPermissions)) {
            editingRole.permissionIds = "";
        } else {
            // 以 "*****" 分隔权限 id，并去掉末尾的分隔符
            for (IRole.Permission permission : selectedPermissions) {
                permissionIds.append(permission.id);
                permissionIds.append("*****");
            }
            // Cuts the trailing separator, which is 5 characters long. Example: ids "a" and "b"
            // build "a*****b*****", which becomes "a*****b".
            editingRole.permissionIds = permissionIds.substring(0
                    , StringUtils.length(permissionIds.toString()) - 5);
        }


        // Handlers are replaced after the request is issued, and handleSaved reacts only to
        // message 3.
        RoleApi.saveRole(editingRole);
        RoleApi.notifier.clearHandlers();
        RoleApi.notifier.addHandler(HandlerUtils.createHandler(this::handleSaved));
    }

    /**
     * 权限开关的事件
     */
    private void togglePermission(IRole.Permission permission, boolean isChecked) {
        if (isChecked) {
            selectedPermissions.add(permission);
        } else {
            // On uncheck, the entry with the same id is located, the last one if there are
            // several, and removed by its index.
            int remove = 0;
            if (!DzArrays.isEmpty(selectedPermissions)) {
                for (IRole.Permission permission_r : selectedPermissions) {
                    if (StringUtils.isEqual(permission_r.id, permission.id)) {
                        remove = selectedPermissions.indexOf(permission_r);
                    }
                }
            }
            selectedPermissions.remove(remove);
        }
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);

        // loadPermissions must run before buildForm, which iterates the permissions field it sets.
        loadPermissions();
        buildForm();
    }

    public static void open(Context context, IRole.Role role, DzActivity.ActivityListener listener) {
        DzListViewActivity.start(context, new RoleEditActivity(listener));
        editingRole = role == null ? new IRole.Role() : role;
    }

    // 动态构建表单 UI
    private void buildForm() {
        activity.setTitle(ResourceUtils.getString(R.string.role_title_edit));
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_save), this::saveRole);

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.addBlankItem();
        // 角色名称
        builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.role_roleName)
                , ViewUtils.defaultEmpty(editingRole.roleName)) {
            private void applyRoleName(EditText editing, Object tag, int index) {
                // Index -1 is ignored; any other button stores the trimmed text and shows it as
                // the row value.
                if (index != -1) {
                    editingRole.roleName = StringUtils.trim(editing.getText().toString());
                    setValue(editingRole.roleName);
                }
            }

            @Override
            public void onClick(View view) {
                // A fresh EditText, prefilled with the current name, is placed inside a new alert
                // dialog each time the row is tapped.
                final EditText editing = new EditText(activity);
                ViewUtils.setupSingleLineEdit(editing, ResourceUtils.getString(R.string.role_hint_roleName)
                        , TextUtils.isEmpty(editingRole.roleName) ? "" : editingRole.roleName, false);
                dialog = new AlertView(ResourceUtils.getString(R.string.role_roleName)
                        , null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm)
                        , null, activity, AlertView.Style.Alert
                        , (tag, index) -> applyRoleName(editing, tag, index));
                dialog.addExtView(editing);
                dialog.show();

            }
        }.setRequiredVisibility(View.VISIBLE));
        builder.endGroup();

        // 角色权限
        if (!DzArrays.isEmpty(permissions)) {
            // 权限分组名称
            String groupName = "";
            // Rows are grouped by runs of equal groupName: a new titled group begins whenever the
            // name differs from the previous permission's. A group whose permissions are split
            // apart in the list therefore appears more than once.
            for (final IRole.Permission permission : permissions) {
                if (TextUtils.isEmpty(groupName)) {
                    groupName = permission.groupName;
                    builder.addNamedBlankItem(groupName);
                    // A switch starts on only for a saved role (non-empty id) whose permissionIds
                    // contain this permission.
                    builder.addItem(new SwitchItem(null
                            , permission.permissionName
                            , !TextUtils.isEmpty(editingRole.id)
                            && editingRole.permissionIds != null
                            && hasPermissionId(editingRole.permissionIds, permission.id)) {
                        @Override
                        protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType byUserClick) {
                            // Each switch passes its own permission, captured by the anonymous
                            // class, to togglePermission.
                            togglePermission(permission, isChecked);
                        }
                    });
                } else if (groupName.equals(permission.groupName)) {
                    builder.addItem(new SwitchItem(null, permission.permissionName
                            , !TextUtils.isEmpty(editingRole.id)
                            && editingRole.permissionIds != null
                            && hasPermissionId(editingRole.permissionIds, permission.id)) {
                        @Override
                        protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType byUserClick) {
                            togglePermission(permission, isChecked);
                        }
                    });
                } else {
                    builder.endGroup();
                    groupName = permission.groupName;
                    builder.addNamedBlankItem(groupName);
                    builder.addItem(new SwitchItem(null, permission.permissionName
                            , !TextUtils.isEmpty(editingRole.id)
                            && editingRole.permissionIds != null
                            && hasPermissionId(editingRole.permissionIds, permission.id)) {
                        @Override
                        protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType byUserClick) {
                            togglePermission(permission, isChecked);
                        }
                    });
                }
            }
            builder.endGroup();
        }

        // 删除角色按钮
        if (!TextUtils.isEmpty(editingRole.id)) {
            // Only roles that already have an id get a delete button.
            builder.addBlankItem();
            builder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.operation_del), Color.RED) {
                private boolean handleDeleted(Message message) {
                    switch (message.what) {
                        // On message 4 the screen shows a success toast and closes.
                        case 4:
                            ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                            activity.backPressedOrFinish();
                            break;
                    }
                    return true;
                }

                private void confirmDelete(Object tag, int index) {
                    // Index -1 does nothing; any other choice deletes the role and waits for
                    // message 4.
                    if (index != -1) {
                        RoleApi.deleteRole(editingRole.id);
                        RoleApi.notifier.clearHandlers();
                        RoleApi.notifier.addHandler(HandlerUtils.createHandler(this::handleDeleted));
                    }
                }

                @Override
                public void onClick(View view) {
                    new AlertView(null, ResourceUtils.getString(R.string.dialog_message_del)
                            , ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_del)
                            , null, activity, AlertView.Style.ActionSheet
                            , this::confirmDelete).show();
                }
            });
            builder.endGroup();
        }
        setMenuItems(builder);
    }

    private static boolean hasPermissionId(String ids, String id) {
        // Wrapping both sides in the separator makes only whole ids match. Example: "1" is not
        // found in "11*****2", since "*****11*****2*****" does not contain "*****1*****".
        return ids != null && ("*****" + ids + "*****").contains("*****" + id + "*****");
    }

    private void loadPermissions() {
        permissions = PermissionApi.permissions;
        selectedPermissions = new ArrayList<>();
        // Only permissions known to PermissionApi are selected. Stored ids without a matching
        // permission are left out of selectedPermissions and therefore out of the next save.
        if (!TextUtils.isEmpty(editingRole.permissionIds) && !DzArrays.isEmpty(permissions)) {
            for (IRole.Permission permission : permissions) {
                if (hasPermissionId(editingRole.permissionIds, permission.id)) {
                    selectedPermissions.add(permission);
                }
            }
        }
    }

    private boolean handleSaved(Message message) {
        switch (message.what) {
            // Message 3 shows a success toast and closes the screen.
            case 3:
                ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                activity.backPressedOrFinish();
                break;
        }
        return true;
    }
}
