/*
 * Edits a user account and sends it to UserService. The page covers the username, a password for
 * new accounts only, a county and a role, plus reset-password and delete actions for existing
 * accounts. open stores the user in the static editedUser, which the county and role picker items
 * and their callbacks also write into. onPostCreate2 copies the role and county lists, fills
 * defaults for a new user and builds the menu. Save, password reset and delete each issue a
 * UserService call and then replace every notifier handler with one that reacts to the result
 * message.
 */
package app.manage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.api.CountyApi;
import app.api.RoleApi;
import app.api.UserService;
import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzActivity.ActivityListener;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ICounty;
import com.syrovia.ycjqgl.model.IMyUser;
import com.syrovia.ycjqgl.model.IRole;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.List;

public class UserEditPage extends MenuListActivity {

    /**
     * Shared with CountyPickerItem, RolePickerItem and their callbacks, which set countyId and
     * roleId on it. open stores the caller's object itself, so edits change that object. A null
     * user becomes a new MyUser with no id, which the page treats as adding an account.
     */
    static IMyUser.MyUser editedUser;

    private UserEditPage(ActivityListener listener) {
        super(listener);
    }

    /**
     * Copy of RoleApi.roles taken in loadLists. It is used to check that roleId is known before
     * roleName is shown.
     */
    private List<IRole.Role> roles;

    /**
     * Copy of CountyApi.counties. It supplies the default county for a new user and is used to
     * check countyId before countyName is shown.
     */
    private List<ICounty.County> counties;

    /**
     * The lists are copied into new ArrayLists, so later changes to the API lists do not alter the
     * ones this page checks against.
     */
    private void loadLists() {
        // 获取角色列表
        this.roles = new ArrayList<>(RoleApi.roles);
        // 获取县级列表
        this.counties = new ArrayList<>(CountyApi.counties);

        // For a new account created by a personal user, the county whose id matches the logged-in
        // user's county is preselected. The loop does not stop at a match, so with duplicate ids
        // the last one wins.
        if( !DzArrays.isEmpty(counties) && TextUtils.isEmpty(editedUser.id) && UserService.isPersonalUser() ) {
            // 添加用户时，默认选择用户所属的县级单位
            for(ICounty.County c : counties) {
                if(StringUtils.isEqual(IUserMessage.getCountyId(), c.id)) {
                    editedUser.countyId = c.id;
                    editedUser.countyName = c.countyName;
                }
            }
        }

        // Every new account starts with the default password resource, which is also the value the
        // password item shows.
        if( TextUtils.isEmpty(editedUser.id) ) {
            // 添加用户时，使用默认密码
            editedUser.password = ResourceUtils.getString(R.string.user_default_password);
        }
    }

    /**
     * Only a message whose what is 3 shows the toast and closes the page; all messages return
     * true.
     */
    private boolean onSaved(Message msg) {
        if (msg.what == 3) {
            ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
            activity.backPressedOrFinish();
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: trimmed username, then
     * the password only for a new account, then roleId, then countyId. Example: an existing user
     * whose username is " " fails the first check even if role and county are set.
     */
    private void onSaveClicked(View v) {
        if (TextUtils.isEmpty(StringUtils.trim(editedUser.username))) {
            ToastUtils.show(ResourceUtils.getString(R.string.user_hint_userame));
            return;
        } else if (TextUtils.isEmpty(editedUser.id) & TextUtils.isEmpty(StringUtils.trim(editedUser.password))) {
            // 只有在添加账号的时候需要输入一次密码
            ToastUtils.show(ResourceUtils.getString(R.string.user_hint_password));
            return;
        } else if (TextUtils.isEmpty(editedUser.roleId)) {
            ToastUtils.show(ResourceUtils.getString(R.string.user_error_choose_role));
            return;
        } else if (TextUtils.isEmpty(editedUser.countyId)) {
            ToastUtils.show(ResourceUtils.getString(R.string.user_error_choose_county));
            return;
        }

        // 开始保存
        UserService.updateUser(editedUser);
        // Clearing leaves this page's handler as the only listener on the shared notifier.
        UserService.notifier.clearHandlers();
        UserService.notifier.addHandler(HandlerUtils.createHandler(msg -> onSaved(msg)));
    }

    /**
     * The page is started first and editedUser is assigned right after; onPostCreate2 reads it
     * when it runs.
     */
    public static void open(Context context, IMyUser.MyUser user, ActivityListener listener) {
        DzListViewActivity.start(context, new UserEditPage(listener));
        UserEditPage.editedUser = user == null ? new IMyUser.MyUser() : user;
    }

    /**
     * Last dialog created by any item. The reset-password result handler dismisses whatever dialog
     * it holds at that time.
     */
    private AlertView alertView;

    /**
     * Builds the account group and the county and role group, and for existing accounts also the
     * reset-password and delete groups.
     */
    private void buildMenu() {

        // 页面标题
        activity.setTitle(ResourceUtils.getString(R.string.user_title_edit));
        // 保存按钮
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_save), v -> onSaveClicked(v));

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.addBlankItem();

        // 用户名
        builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.user_userame), ViewUtils.defaultEmpty(editedUser.username)) {

            // A which of -1 keeps the old username; otherwise the trimmed text is stored on
            // editedUser and shown on the item.
            private void onUsernameConfirmed(EditText usernameTxt, Object clickView, int which) {
                if(which != -1) {
                    // 保存新用户名
                    String newUsername = StringUtils.trim(usernameTxt.getText().toString());
                    editedUser.username = newUsername;
                    this.setValue(newUsername);
                }
            }

            @Override
            public void onClick(View v) {
                // 显示对话框，由用户输入新的名称
                EditText usernameTxt = new EditText(activity);
                ViewUtils.setupSingleLineEdit(
                    usernameTxt,
                    ResourceUtils.getString(R.string.user_hint_userame),
                    TextUtils.isEmpty(editedUser.username) ? "" : editedUser.username,
                    false
                );

                alertView = new AlertView(
                    ResourceUtils.getString(R.string.user_userame),
                    null,
                    ResourceUtils.getString(R.string.operation_cancel),
                    ResourceUtils.getStringArray(R.array.dialog_confirm),
                    null,
                    activity,
                    AlertView.Style.Alert,
                    (o, which) -> onUsernameConfirmed(usernameTxt, o, which)
                );

                alertView.addExtView(usernameTxt);
                alertView.show();
            }

        }.setRequiredVisibility(View.VISIBLE));

        // 只在添加账号的时候需要输入一次密码
        if(TextUtils.isEmpty(editedUser.id)) {

            // 密码
            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.user_password), ViewUtils.defaultEmpty(editedUser.password)) {

                // A which of -1 keeps the password; otherwise the trimmed text replaces it. The
                // item shows the password as plain text.
                private void onPasswordConfirmed(EditText passwordTxt, Object clickView, int which) {
                    if(which != -1) {
                        // 保存新密码
                        String newPassword = StringUtils.trim(passwordTxt.getText().toString());
                        editedUser.password = newPassword;
                        this.setValue(newPassword);
                    }
                }

                @Override
                public void onClick(View v) {
                    // 显示对话框，由用户输入新的密码
                    EditText passwordTxt = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(
                        passwordTxt,
                        ResourceUtils.getString(R.string.user_hint_password),
                        TextUtils.isEmpty(editedUser.password) ? "" : editedUser.password,
                        false
                    );

                    alertView = new AlertView(
                        ResourceUtils.getString(R.string.user_password),
                        null,
                        ResourceUtils.getString(R.string.operation_cancel),
                        ResourceUtils.getStringArray(R.array.dialog_confirm),
                        null,
                        activity,
                        AlertView.Style.Alert,
                        (o, which) -> onPasswordConfirmed(passwordTxt, o, which)
                    );

                    alertView.addExtView(passwordTxt);
                    alertView.show();
                }

            }.setRequiredVisibility(View.VISIBLE));

        }

        builder.endGroup();

        builder.addBlankItem();
        // 县级单位，只有已知的县级单位才显示名称
        String countyValue;
        // The county name is shown only when countyName is non-empty and countyId is found in the
        // counties copy; otherwise the item reads unselected. Example: countyName "East" with
        // countyId 7 and no county 7 in the list shows unselected.
        if (TextUtils.isEmpty(editedUser.countyName)) {
            countyValue = ResourceUtils.getString(R.string.operation_unselected);
        } else {
            boolean countyFound = false;
            if (!DzArrays.isEmpty(counties)) {
                for (ICounty.County county : counties) {
                    if (StringUtils.isEqual(county.id, editedUser.countyId)) {
                        countyFound = true;
                        break;
                    }
                }
            }
            countyValue = countyFound ? editedUser.countyName : ResourceUtils.getString(R.string.operation_unselected);
        }
        // The end icon is visible only for county admins, matching CountyPickerItem, whose click
        // does nothing for other users.
        builder.addItem(new CountyPickerItem(
            this,
            ResourceUtils.getString(R.string.user_county),
            countyValue
        ).setEndIconVisibility(UserService.isCountyAdmin() ? View.VISIBLE : View.GONE));

        // 角色，只有已知的角色才显示名称
        String roleValue;
        // Roles follow the same rule: roleName is shown only when roleId is present in the roles
        // copy.
        if (TextUtils.isEmpty(editedUser.roleName)) {
            roleValue = ResourceUtils.getString(R.string.operation_unselected);
        } else {
            boolean roleFound = false;
            if (!DzArrays.isEmpty(roles)) {
                for (IRole.Role role : roles) {
                    if (StringUtils.isEqual(role.id, editedUser.roleId)) {
                        roleFound = true;
                        break;
                    }
                }
            }
            roleValue = roleFound ? editedUser.roleName : ResourceUtils.getString(R.string.operation_unselected);
        }
        builder.addItem(new RolePickerItem(this,
            ResourceUtils.getString(R.string.user_role),
            roleValue
        ));

        builder.endGroup();

        // Existing accounts, those with a non-empty id, get the reset-password and delete groups;
        // new accounts only close the current group.
        if(!TextUtils.isEmpty(editedUser.id)) {
            builder.addBlankItem();

            // 重置密码菜单项
            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.user_upd_password)) {

                // On a what of 3 the toast shows and alertView is dismissed, leaving the editor
                // open; other messages are consumed without action.
                private boolean onUpdPwdSaved(Message msg) {
                    if(msg.what == 3) {
                        ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                        // 隐藏当前对话框
                        alertView.dismiss();
                    }
                    return true;
                }

                // A which of -1 cancels, and an empty trimmed password stops with a toast and no
                // request. Otherwise a fresh MyUser holding only the id and the new password is
                // sent, so the request object carries none of the page's other edits.
                private void onUpdPwdConfirmed(EditText updPwdTxt, Object clickView, int which) {
                    if(which != -1) {
                        String newPwd = StringUtils.trim(updPwdTxt.getText().toString());
                        if(TextUtils.isEmpty(newPwd)) {
                            ToastUtils.show(ResourceUtils.getString(R.string.user_hint_password));
                            return;
                        }
                        // 只包含用户ID和新密码的MyUser实例
                        IMyUser.MyUser newUser = new IMyUser.MyUser();
                        newUser.id = editedUser.id; // 使用当前用户ID
                        newUser.password = newPwd;       // 使用新密码
                        // 修改用户密码
                        UserService.updateUser(newUser);
                        UserService.notifier.clearHandlers();
                        UserService.notifier.addHandler(HandlerUtils.createHandler(msg -> onUpdPwdSaved(msg)));
                    }
                }

                @Override
                public void onClick(View v) {
                    // 显示对话框，由用户输入新密码
                    EditText updPwdTxt = new EditText(activity);
                    // The field starts empty rather than with any stored password.
                    ViewUtils.setupSingleLineEdit(
                        updPwdTxt,
                        ResourceUtils.getString(R.string.user_hint_updPwd),
                        "",
                        false
                    );

                    alertView = new AlertView(
                        ResourceUtils.getString(R.string.user_upd_password),
                        null,
                        ResourceUtils.getString(R.string.operation_cancel),
                        ResourceUtils.getStringArray(R.array.dialog_confirm),
                        null,
                        activity,
                        AlertView.Style.Alert,
                        (o, which) -> onUpdPwdConfirmed(updPwdTxt, o, which)
                    );

                    alertView.addExtView(updPwdTxt);
                    alertView.show();
                }

            });
            // 重置密码菜单项结束

            builder.endGroup();

            builder.addBlankItem();

            // 删除菜单项
            builder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.operation_del), Color.RED) {

                // Only a what of 4 shows the toast and closes the page.
                private boolean onDeleteResult(Message msg) {
                    if(msg.what == 4) {
                        ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                        activity.backPressedOrFinish();
                    }
                    return true;
                }

                // A which of -1 cancels. Otherwise the user is deleted by id and the notifier is
                // reset to this item's handler.
                private void onDeleteConfirmed(Object clickView, int which) {
                    if(which != -1) {
                        // 删除用户
                        UserService.deleteUser(editedUser.id);
                        UserService.notifier.clearHandlers();
                        UserService.notifier.addHandler(HandlerUtils.createHandler(msg -> onDeleteResult(msg)));
                    }
                }

                @Override
                public void onClick(View v) {
                    // 显示对话框，由用户确认是否真的要删除
                    new AlertView(
                        null,
                        ResourceUtils.getString(R.string.dialog_message_del),
                        ResourceUtils.getString(R.string.operation_cancel),
                        ResourceUtils.getStringArray(R.array.dialog_del),
                        null,
                        activity,
                        AlertView.Style.ActionSheet,
                        (o, which) -> onDeleteConfirmed(o, which)
                    ).show();
                }
            });
            // 删除菜单项结束

            builder.endGroup();
        } else {
            builder.endGroup();
        }

        setMenuItems(builder);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);

        // 获取角色和县级数据
        loadLists();
        // buildMenu must follow loadLists, because it reads roles, counties and the defaults that
        // loadLists writes into editedUser.
        buildMenu();
    }

}
