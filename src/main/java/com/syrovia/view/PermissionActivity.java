/*
 * Shows the list of supported permissions in a RecyclerView under a fixed title and tip text.
 * onCreate loads the permission names from a resource string first and then builds the views,
 * since the adapter is created from that list.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.view.adapter.PermissionAdapter;

import java.util.List;

public class PermissionActivity extends DzActivity {
    private RecyclerView recyclerView;
    private List<String> permissions;
    private TextView tipView; // 权限提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the activity restarts the whole app instead of
        // rebuilding its views.
        if (savedInstanceState != null) {
            DzApplication.restartApp();
            return;
        }
        setContentView(ViewLayouts.activity_permission);
        loadPermissions();
        initViews();
    }

    private void initViews() {
        // hasBackButton returns false here, so the back icon is set only if a subclass overrides
        // it.
        if (hasBackButton()) {
            setLeftIcon(ViewDrawables.icon_title_back);
        }
        // 设置标题
        TextView tvTitle = (TextView) findTitleView(ViewIds.title_mainname);
        tvTitle.setText(ViewStrings.dzview_permission_setting);
        tipView = findViewById(ViewIds.tip_view);
        tipView.setText(ResourceUtils.getString(ViewStrings.dzview_permission_setting_tip));
        recyclerView = findViewById(ViewIds.recycler_permission);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 创建权限列表的适配器
        this.adapter = new PermissionAdapter(this, permissions,new ItemOnClickListner(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadPermissions() {
        String allPermission = ResourceUtils.getString(ViewStrings.setting_supported_permissions);
        // The resource holds all permission names in one string, which StringUtils.split turns
        // into the list the adapter shows.
        permissions = DzArrayList.fromArray(StringUtils.split(allPermission));
    }

    public static void start(Context context, DzActivity.ActivityListener callback) {
        // Opens this activity through DzActivity.showClass, which receives the callback.
        DzActivity.showClass(PermissionActivity.class, context, callback);
    }

    public boolean hasBackButton() {
        return false;
    }

    PermissionAdapter adapter;
}
