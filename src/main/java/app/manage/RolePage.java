/*
 * Lists roles and lets the user either open one for editing or pick one and return it to the
 * caller. Each resume reloads in a chain: RoleApi.loadRoles, and when it reports code 2,
 * PermissionApi.loadPermissions, whose reply triggers onRolesLoaded, which filters RoleApi.roles
 * and rebuilds the menu. The mode and the preselected id are static fields set by open. A progress
 * dialog opened in onPostCreate2 stays up until the first rebuild.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.IRole;

import java.util.ArrayList;
import java.util.List;

import app.api.PermissionApi;
import app.api.RoleApi;
import app.api.UserService;
import permission.PermissionChecker2;
import com.syrovia.common.DrawableUtils;

/**
 * A page that is created by open and listed through DzListViewActivity.
 */
public class RolePage extends MenuListActivity {
    /**
     * Shared by every instance; the last call to open decides the mode.
     */
    private static boolean selectMode;
    private static String selectedRoleId;

    private List<IRole.Role> roles;

    private RolePage(DzActivity.ActivityListener activityListener) {
        super(activityListener);
    }

    /**
     * Opens in browse mode: an empty selected id and selectMode false.
     */
    public static void openAll(Context context, DzActivity.ActivityListener activityListener) {
        open(context, "", false, activityListener);
    }

    /**
     * Selection rows are used when selectMode is true or selectId is non-empty; for example
     * open(ctx, "r1", false) still shows selection rows with a tick on "r1".
     */
    public static void open(Context context, String selectId, boolean selectMode, DzActivity.ActivityListener activityListener) {
        DzListViewActivity.start(context, new RolePage(activityListener));

        RolePage.selectMode = selectMode;
        selectedRoleId = selectId;
    }

    @Override
    public void onPostCreate2(DzActivity dzActivity, Bundle savedInstanceState) {
        super.onPostCreate2(dzActivity, savedInstanceState);
        setupToolbar();
        // Dismissed at the end of rebuildMenu, so it stays up until the load chain finishes.
        ProgressDialogs.getInstance().show(activity);
    }

    @Override
    public void onResume2(DzActivity dzActivity) {
        super.onResume2(dzActivity);
        // Reloads on every resume, so changes made in RoleEditActivity show up after returning.
        RoleApi.loadRoles("");
        HandlerHelper notifier = RoleApi.notifier;
        notifier.clearHandlers();
        // Only code 2 from RoleApi moves on to loading permissions; other codes leave the progress
        // dialog up.
        notifier.addHandler(com.syrovia.view.HandlerUtils.createHandler(msg -> onSyncResult(msg)));
    }

    @Override
    protected void onPause2() {
        super.onPause2();
        // onResume2 registers the handlers again and reloads.
        RoleApi.notifier.clearHandlers();
        PermissionApi.notifier.clearHandlers();
    }

    private void setupToolbar() {
        activity.setTitle(ResourceUtils.getString(R.string.role_title));
        if (UserService.isCountyAdmin()) {
            activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_add), this::onAddClick);
        }
    }

    /**
     * Runs on any message from PermissionApi, whatever its code, and reads roles from
     * RoleApi.roles.
     */
    private boolean onRolesLoaded(Message msg) {
        // This is the same list object as RoleApi.roles, so the removals below also change the
        // shared list.
        roles = RoleApi.roles;
        if (UserService.isPersonalUser() && !DzArrays.isEmpty(roles)) {
            // Personal users don't get the roles that carry this permission
            for (IRole.Role role : new ArrayList<>(roles)) {
                // The ids are joined with "*****", so the whole id is matched between separators.
                if (!StringUtils.isEmpty(role.permissionIds) && ("*****" + role.permissionIds + "*****").contains("*****F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026*****")) {
                    // The loop walks a copy, so removing from roles cannot break the iteration.
                    roles.remove(role);
                }
            }
        }
        rebuildMenu();
        return true;
    }

    /**
     * Clearing before adding leaves one handler on PermissionApi.notifier per load.
     */
    private boolean onSyncResult(Message msg) {
        if (msg.what == 2) {
            PermissionApi.loadPermissions("");
            HandlerHelper notifier = PermissionApi.notifier;
            notifier.clearHandlers();
            notifier.addHandler(com.syrovia.view.HandlerUtils.createHandler(msg1 -> onRolesLoaded(msg1)));
        }
        return true;
    }

    private void openRoleEditor() {
        RoleEditActivity.open(activity, null, null);
    }

    private void onAddClick(View view) {
        // The Add button exists only for county admins, and the editor opens only when
        // PermissionChecker2.check passes.
        if (PermissionChecker2.check(activity)) {
            activity.postRunnable(this::openRoleEditor);
        }
    }

    /**
     * Shows an empty placeholder when there are no roles; otherwise shows one group with a row per
     * role, built in list order.
     */
    private void rebuildMenu() {
        ItemsBuilder mb = new ItemsBuilder(ItemMode.RoundedRectangle);
        if (DzArrays.isEmpty(roles)) {
            mb.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.role_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        } else {
            List<NameValueItem> items = new ArrayList<>();
            for (IRole.Role role : roles) {
                NameValueItem item;
                // Browse mode: tapping a row opens the role in the editor.
                if (StringUtils.isEmpty(selectedRoleId) && !selectMode) {
                    item = new NameValueItem(role.roleName, null) {
                        private void editRole(IRole.Role role) {
                            RoleEditActivity.open(activity, role, null);
                        }

                        @Override
                        public void onClick(View view) {
                            activity.postRunnable(() -> editRole(role));
                        }
                    };
                } else {
                    item = new NameValueItem.SimpleNameValueItem(role.roleName, null) {
                        @Override
                        public void onClick(View view) {
                            // Selection mode: the picked role goes back through the page's
                            // listener before the page closes.
                            RolePage.this.onOk(activity, role);
                            activity.backPressedOrFinish();
                        }
                    };
                    // Marks the row whose id matches the preselected id; StringUtils.isEqual
                    // decides the match.
                    if (StringUtils.isEqual(selectedRoleId, role.id)) {
                        item.setValueIcon(DrawableUtils.tint(activity, R.drawable.tick, R.color.colorPrimary), null);
                    }
                }
                items.add(item);
            }

            mb.addBlankItem();
            for (NameValueItem item : items) {
                mb.addItem(item);
            }
            mb.endGroup();
        }
        setMenuItems(mb);

        // Also ends the progress dialog shown in onPostCreate2, including when the list is empty.
        ProgressDialogs.getInstance().dismiss();
    }
}
