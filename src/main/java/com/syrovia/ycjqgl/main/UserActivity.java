/*
 * Shows a searchable list of user accounts, lets the operator open one for editing, and lets the
 * operator start a new one. onResume asks UserService to load users and registers userCallback to
 * receive the result. It loads every county when the current user is a county admin, and only the
 * own county otherwise. onPause removes that handler again. userCallback copies the loaded users
 * into permittedUsers, dropping some of them for personal users, and refreshList filters that copy
 * by the search keyword and rebuilds the menu adapter. The progress dialog shown in onCreate is
 * dismissed at the end of each refreshList.
 */
package com.syrovia.ycjqgl.main;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DzArrays;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.SearchView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.IMyUser;
import com.syrovia.ycjqgl.model.IRole;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.List;

import app.api.CountyApi;
import app.api.RoleApi;
import app.api.UserService;

import app.manage.UserEditPage;

import permission.PermissionChecker2;

/**
 * 用户管理界面。
 */
public class UserActivity extends DzActivity {
    /**
     * Users the list may show, built in userCallback; filtering always starts from this list, so
     * clearing the keyword brings every entry back.
     */
    private List<IMyUser.MyUser> permittedUsers;
    /**
     * Subset of permittedUsers whose username contains keyword, rebuilt on each refreshList.
     */
    private List<IMyUser.MyUser> filteredUsers;

    /**
     * Current search text, read from the search box on each text change.
     */
    private String keyword;

    private MenuAdapter menuAdapter;

    private DzListView listView;// 列表视图
    private SearchView searchView;// 搜索视图

    private void initialView() {
        listView = findViewById(R.id.userList);
        searchView = findViewById(R.id.search);
        searchView.setSearchEnabled(true);
    }

    /**
     * Only a message with what equal to 2 builds the list; any other message is ignored, and true
     * is returned in every case.
     */
    private boolean userCallback(Message msg) {
        switch (msg.what) {
            case 2:
                // Works on a copy, so the removals below leave UserService.users untouched.
                permittedUsers = new ArrayList<>(UserService.users);
                // Starts loading counties and roles only when none are cached, then drops every
                // handler registered on those notifiers.
                if (DzArrays.isEmpty(CountyApi.counties)) {
                    CountyApi.loadCounties("");
                    CountyApi.notifier.clearHandlers();
                }
                if (DzArrays.isEmpty(RoleApi.roles)) {
                    RoleApi.loadRoles("");
                    RoleApi.notifier.clearHandlers();
                }
                //如果是个人用户，则从用户列表中去除自己本人及拥有指定权限的用户
                if (UserService.isPersonalUser() && !DzArrays.isEmpty(UserService.users)) {
                    // Iterates the shared list rather than the copy, so removing from
                    // permittedUsers does not disturb this loop.
                    for (IMyUser.MyUser user : UserService.users) {
                        //排除自己本人
                        if (StringUtils.isEqual(user.id, IUserMessage.getId())) {
                            permittedUsers.remove(user);
                            continue;
                        }
                        //排除拥有指定权限的用户
                        if(!StringUtils.isEmpty(user.permissions)) {
                            // user.permissions holds a JSON array, and any entry whose id equals
                            // the fixed id removes the user; removing a user already gone changes
                            // nothing, so several matches are harmless.
                            List<IRole.Permission> permissions = JSON.parseArray(user.permissions, IRole.Permission.class);
                            if(!DzArrays.isEmpty(permissions)) {
                                for(IRole.Permission permission : permissions) {
                                    if(StringUtils.isEqual(permission.id, "F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026")) {
                                        permittedUsers.remove(user);
                                    }
                                }
                            }
                        }
                    }
                }
                filteredUsers = new ArrayList<>(permittedUsers);

                refreshList();
                break;

            default:
                break;
        }
        return true;
    }

    private void onComposeAddClick(View v) {
        if (PermissionChecker2.check(this)) {
            // Opening the edit page is posted rather than run directly, and only after
            // PermissionChecker2.check passes.
            postRunnable(this::createUser);
        }
    }

    private void onSearchChanged(Editable text) {
        // Reads the text from the search view itself rather than from the passed Editable.
        keyword = searchView.getEtSearch().getText().toString();
        refreshList();
    }

    /**
     * 刷新列表视图中的数据。
     */
    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Example: with users alice and bob and keyword "li", only alice gets a row.
        filteredUsers = filterUsers(permittedUsers, keyword);
        if (DzArrays.isEmpty(filteredUsers)) {
            // Shown both when nothing was loaded and when no username matches the keyword.
            builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.user_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        } else {
            // The blank item and endGroup wrap all the user rows in one rounded group.
            builder.addBlankItem();
            for (final IMyUser.MyUser k : filteredUsers) {
                // Each row shows the username with no value, and a click posts opening the edit
                // page for that user.
                builder.addItem(new NameValueItem(k.username, null) {
                    private void modifyUser(IMyUser.MyUser user) {
                        UserEditPage.open(UserActivity.this, user, null);
                    }

                    @Override
                    public void onClick(View v) {
                        UserActivity.this.postRunnable(() -> modifyUser(k));
                    }
                });
            }
            builder.endGroup();
        }

        // 刷新列表界面数据
        menuAdapter.setItems(builder);
        listView.refreshList();
        // Closes the dialog opened in onCreate once the first list has been built.
        ProgressDialogs.getInstance().dismiss();
    }

    /**
     * Returns a new list in every case: an empty one for an empty input, a full copy for an empty
     * keyword, and otherwise the case-sensitive String.contains matches in input order.
     */
    private List<IMyUser.MyUser> filterUsers(List<IMyUser.MyUser> users, String keyword) {
        List<IMyUser.MyUser> filteredUsers = new ArrayList<>();
        if (DzArrays.isEmpty(users)) return filteredUsers;

        if (StringUtils.isEmpty(keyword)) {
            filteredUsers = new ArrayList<>(users);
        } else {
            for (IMyUser.MyUser user : users) {
                if (user.username.contains(keyword)) {
                    filteredUsers.add(user);
                }
            }
        }
        return filteredUsers;
    }

    private void createUser() {
        // A null user opens the edit page for creating a new account.
        UserEditPage.open(this, null, null);
    }

    private void setupView() {
        setTitle(ResourceUtils.getString(R.string.user_title));// 标题
        setOptionTextWithListener(ResourceUtils.getString(R.string.operation_add), this::onComposeAddClick);// 右上角操作
        searchView.setOnTextChangeListener(this::onSearchChanged);// 设置搜索框的文字变化监听
        // The adapter must exist before refreshList runs, because refreshList calls
        // menuAdapter.setItems.
        listView.setAdapter(menuAdapter = new MenuAdapter());// 设置列表视图
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        initialView();// 绑定控件
        setupView();// 设置界面
        // Stays visible until userCallback leads to refreshList.
        ProgressDialogs.getInstance().show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载用户列表
        UserService.loadUsers(UserService.isCountyAdmin() ? "" : IUserMessage.getCountyId());
        // Clearing first means this activity's handler is the only one registered after each
        // resume.
        UserService.notifier.clearHandlers();
        UserService.notifier.addHandler(HandlerUtils.createHandler(this::userCallback));
    }

    @Override
    protected void onPause() {
        // The callback is added again in onResume.
        UserService.notifier.clearHandlers();
        super.onPause();
    }
}
