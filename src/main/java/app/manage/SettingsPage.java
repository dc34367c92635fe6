/*
 * Builds the settings menu once, in onPostCreate2, with rows chosen by whether the user is an
 * experience user and by role. Experience users see no account group, password change or exit, and
 * always get the clear-cache row; personal users get that row too. The password change dialog
 * sends UserService.updateUser and logs out on success; the dialog is kept in a field so that the
 * result handler can close it.
 */
package app.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.PermissionSettingsActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.AboutUsActivity;
import com.syrovia.ycjqgl.model.IMyUser;
import com.syrovia.ycjqgl.model.IUserMessage;

import items.UserInfoItem;

import storage.CacheDirs;

import app.api.UserService;
import com.syrovia.common.DrawableUtils;

/**
 * A page opened through open and shown by DzListViewActivity.
 */
public class SettingsPage extends MenuListActivity {
    /**
     * Read from preferences with true as the default, so a missing value counts as an experience
     * user.
     */
    private boolean isExperienceUser;
    /**
     * Kept so that onUpdatePasswordResult can dismiss the password dialog after the call comes
     * back.
     */
    private AlertView dialog;

    public static void open(Context context, DzActivity.ActivityListener activityListener) {
        SettingsPage activity = new SettingsPage(activityListener);
        DzListViewActivity.start(context, activity);
    }

    @Override
    public void onPostCreate2(DzActivity dzActivity, Bundle savedInstanceState) {
        super.onPostCreate2(dzActivity, savedInstanceState);
        isExperienceUser = (boolean) DzApplication.preferenceManager.get("is_experience_user", true);
        buildSettingsMenu();
    }

    private SettingsPage(DzActivity.ActivityListener activityListener) {
        super(activityListener);
    }

    /**
     * Only code 3 counts as success: toast, close the dialog and log out; other codes leave the
     * dialog open.
     */
    private boolean onUpdatePasswordResult(Message msg) {
        if (msg.what == 3) {
            ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
            dialog.dismiss();
            UserService.logout(activity, null);
        }
        return true;
    }

    /**
     * Any confirming index other than -1 goes on. An empty old password only shows the hint, a new
     * password equal to the old one shows the mismatch toast, and otherwise the change is sent for
     * the current user id.
     */
    private void submitPasswordChange(EditText oldPwdEdit, EditText newPwdEdit, Object obj, int which) {
        if (which != -1) {
            String oldPwd = StringUtils.trim(oldPwdEdit.getText().toString());
            String newPwd = StringUtils.trim(newPwdEdit.getText().toString());

            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.show(ResourceUtils.getString(R.string.setting_hint_updPwd_oldPwd));
            } else if (!newPwd.equals(oldPwd)) {
                IMyUser.MyUser updatedUser = new IMyUser.MyUser();
                updatedUser.id = IUserMessage.getId();
                updatedUser.password = newPwd;
                updatedUser.oldPwd = oldPwd;

                // The handler is registered after the call, and clearing first leaves this page's
                // handler as the only one.
                UserService.updateUser(updatedUser);
                HandlerHelper notifier = UserService.notifier;
                notifier.clearHandlers();
                notifier.addHandler(com.syrovia.view.HandlerUtils.createHandler(msg -> onUpdatePasswordResult(msg)));
            } else {
                // A new password equal to the old one is rejected
                ToastUtils.show(ResourceUtils.getString(R.string.setting_hint_updPwd_pwdMismatch));
            }
        }
    }

    /**
     * County admins see only the city; personal users see the city and county formatted together;
     * any other user gets an empty string.
     */
    private String getUserDescription() {
        if (UserService.isCountyAdmin()) {
            return IUserMessage.getCityName();
        }
        if (UserService.isPersonalUser()) {
            return ResourceUtils.formatString(R.string.setting_loginUser, IUserMessage.getCityName(), IUserMessage.getCountyName());
        }
        return "";
    }

    /**
     * Two single-line fields, old then new, are added to one alert; the lambda reads both when a
     * button is pressed.
     */
    private void showUpdatePasswordDialog() {
        final EditText oldPwdEdit = new EditText(activity);
        ViewUtils.setupSingleLineEdit(oldPwdEdit, ResourceUtils.getString(R.string.setting_hint_updPwd_oldPwd), "", false);
        final EditText newPwdEdit = new EditText(activity);
        ViewUtils.setupSingleLineEdit(newPwdEdit, ResourceUtils.getString(R.string.setting_hint_updPwd_currentPwd), "", false);
        (dialog = new AlertView(ResourceUtils.getString(R.string.setting_dialog_title_updPwd), null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, activity, AlertView.Style.Alert, (obj, which) -> submitPasswordChange(oldPwdEdit, newPwdEdit, obj, which))).addExtView(oldPwdEdit);
        dialog.addExtView(newPwdEdit);
        dialog.show();
    }

    /**
     * Groups are opened with addBlankItem and closed with endGroup, so each block of rows between
     * them forms one rounded group.
     */
    private void buildSettingsMenu() {
        activity.setTitle(ResourceUtils.getString(R.string.setting_title));

        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // The account group with the user info and the password change is left out for experience
        // users.
        if (!isExperienceUser) {
            itemsBuilder.addBlankItem();

            itemsBuilder.addItem(new UserInfoItem(IUserMessage.getUserName(), getUserDescription()));

            itemsBuilder.endGroup();

            itemsBuilder.addBlankItem();
            itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_password, R.color.MY_ACTION_RED_COLOR), ResourceUtils.getString(R.string.setting_updPwd), null) {
                @Override
                public void onClick(View view) {
                    showUpdatePasswordDialog();
                }
            });

            itemsBuilder.endGroup();
        }

        itemsBuilder.addBlankItem();
        itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_scan, R.color.MY_ACTION_GREEN_COLOR), ResourceUtils.getString(R.string.setting_scan), null) {
            private void startScan() {
                ScanCodeSettingPage.start(activity, null);
            }

            @Override
            public void onClick(View view) {
                // The scan settings page opens through postRunnableSafe, while the other rows post
                // with postRunnable.
                activity.postRunnableSafe(this::startScan);
            }
        });
        itemsBuilder.endGroup();

        itemsBuilder.addBlankItem();
        itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_font, R.color.MY_ACTION_BLUE_COLOR), ResourceUtils.getString(R.string.setting_check_font), null) {
            private void checkFonts() {
                // The labels checked are the online ones of the cloud id; when the cloud id is
                // empty, the login_personal_user_cloudId string is used instead.
                LabelsManager.checkFontsFromPath(FileUtils.appendSeparator(CacheDirs.cloudLabelDir) + (TextUtils.isEmpty(IUserMessage.getCloudId()) ? ResourceUtils.getString(R.string.login_personal_user_cloudId) : IUserMessage.getCloudId()));
                ToastUtils.show(R.string.setting_check_font_success);
                ProgressDialogs.getInstance().dismiss();
            }

            @Override
            public void onClick(View view) {
                // The check is posted 500 ms later on the main handler, so the progress dialog is
                // shown before the check runs; checkFonts dismisses the dialog when it is done.
                ProgressDialogs.getInstance().show(activity);
                HandlerUtils.getMainHandler().postDelayed(this::checkFonts, 500L);
            }
        });

        // Clear cache joins the font group only for experience users or personal users.
        if (isExperienceUser || UserService.isPersonalUser()) {
            itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_clean_cache, R.color.MY_ACTION_RED_COLOR), ResourceUtils.getString(R.string.setting_clear_cache), null) {
                private void clearCache() {
                    CacheClearPage.open(activity, null);
                }

                @Override
                public void onClick(View view) {
                    activity.postRunnable(this::clearCache);
                }
            });
        }
        itemsBuilder.endGroup();

        itemsBuilder.addBlankItem();
        itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_privacy, R.color.MY_ACTION_RED_COLOR), ResourceUtils.getString(R.string.setting_permission), null) {
            private void openPermissions() {
                PermissionSettingsActivity.launch(SettingsPage.this.activity, ItemMode.RoundedRectangle, null);
            }

            @Override
            public void onClick(View view) {
                activity.postRunnable(this::openPermissions);
            }
        });
        itemsBuilder.endGroup();

        itemsBuilder.addBlankItem();
        itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_check_version, R.color.MY_ACTION_PURPLE_COLOR), ResourceUtils.getString(R.string.setting_check_version), null) {
            @Override
            public void onClick(View view) {
                DzCheckUpdate dzCheckUpdate = new DzCheckUpdate();
                dzCheckUpdate.check(activity);
            }
        });

        itemsBuilder.addItem(new NameValueItem(DrawableUtils.tint(activity, R.drawable.setting_about, R.color.MY_ACTION_GREEN_COLOR), ResourceUtils.getString(R.string.setting_about_us), null) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AboutUsActivity.class);
                activity.startActivity(intent);
            }
        });

        itemsBuilder.endGroup();

        // Exit is shown only to users who are not experience users; confirmExit logs out on any
        // index other than -1.
        if (!isExperienceUser) {
            itemsBuilder.addBlankItem();
            itemsBuilder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.setting_exit), ResourceUtils.getColor(R.color.MY_RED_COLOR)) {
                private void confirmExit(Object dialog, int which) {
                    if (which != -1) {
                        UserService.logout(activity, null);
                    }
                }

                @Override
                public void onClick(View view) {
                    new AlertView(null, null, ResourceUtils.getString(R.string.DzCommon_cancel), ResourceUtils.getStringArray(R.array.operation_exit), null, activity, AlertView.Style.ActionSheet, (dialog, which) -> confirmExit(dialog, which)).show();
                }
            });
            itemsBuilder.endGroup();
        }

        // Unlike the other pages, this one passes the built adapter through setMenuAdapter.
        setMenuAdapter(itemsBuilder.build());
    }
}
