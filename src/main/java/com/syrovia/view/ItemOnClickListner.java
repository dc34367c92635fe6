package com.syrovia.view;

import android.content.Intent;
import android.view.View;

import com.syrovia.common.PermissionUtils;

/**
 * Row click of the permission screen: opens the app's system settings, where permissions are
 * granted or withdrawn, and redraws the list on return.
 */
public class ItemOnClickListner {
    protected final PermissionActivity activity;

    public ItemOnClickListner(PermissionActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(View view, int position, String permission) {
        PermissionUtils.openAppSettings(activity, new CmActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
