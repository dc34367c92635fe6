/*
 * Explains requested permissions in a top-anchored, non-cancelable dialog. Each permission name
 * maps to a localized tip, and duplicate tips collapse into one. show() builds the dialog, swaps
 * in a custom layout and fills its text view with the joined tips. dismiss() closes it only while
 * it is showing.
 */
package com.syrovia.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrovia.common.DrawableRes;
import com.syrovia.common.DzCommonStringIds;
import com.syrovia.common.LayoutRes;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ViewRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionDialog {

    private final Activity activity;
    private AlertDialog dialog;
    /**
     * A fixed-size list view of the array passed in, or an empty list for null, so it is never
     * null.
     */
    private final List<String> permissions;

    public PermissionDialog(Activity activity, String[] permissions) {
        this.activity = activity;

        if (permissions != null) {
            this.permissions = Arrays.asList(permissions);
        } else {
            this.permissions = new ArrayList<>();
        }
    }

    /**
     * Maps a permission name to its tip string. Related permissions share one tip: both location
     * permissions, both legacy Bluetooth ones, the three storage/media ones, and scan with
     * connect. Null, empty or unmapped names give an empty string.
     */
    public static String getPermissionTip(String permission) {
        if (StringUtils.isEmpty(permission)) return "";

        if (StringUtils.isEqual(Manifest.permission.CAMERA, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_camera);
        }
        else if(StringUtils.isEqual(Manifest.permission.RECORD_AUDIO, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_record_audio);
        }
        else if(StringUtils.isEqual(Manifest.permission.ACCESS_FINE_LOCATION, permission) ||
                StringUtils.isEqual(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_location);
        }
        else if(StringUtils.isEqual(Manifest.permission.BLUETOOTH, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_blutooth);
        }
        else if(StringUtils.isEqual(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) ||
                StringUtils.isEqual(Manifest.permission.READ_EXTERNAL_STORAGE, permission) ||
                StringUtils.isEqual(Manifest.permission.READ_MEDIA_IMAGES, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_read_external_storage);
        }
        else if(StringUtils.isEqual(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_call_phone);
        }
        else if(StringUtils.isEqual(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_message_no_permission_internet);
        }
        else if(StringUtils.isEqual(Manifest.permission.BLUETOOTH_SCAN, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_tip_bluetooth_scan);
        }

        return "";
    }

    /**
     * Keeps tips in first-seen order and drops repeats, e.g. CAMERA, ACCESS_FINE_LOCATION,
     * ACCESS_COARSE_LOCATION yields two lines, camera then location; unmapped permissions add the
     * empty string only once.
     */
    private String buildMessage() {
        if (permissions == null || permissions.size() == 0) {
            return "";
        }

        List<String> tips = new ArrayList<>();
        for (int idx = 0;idx < permissions.size();idx++) {
            String tip = getPermissionTip(permissions.get(idx));

            if (!tips.contains(tip)) {
                tips.add(tip);
            }
        }

        return TextUtils.join("\n", tips);
    }

    public void dismiss() {
        // Does nothing before show() has run or once the dialog is already closed.
        if (this.dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // A fresh AlertDialog is created on every call.
        dialog = new AlertDialog.Builder(activity).create();

        dialog.setCancelable(false);
        // The dialog is shown before its window content is replaced, since AlertDialog installs
        // its own layout when first shown; content set earlier would be overwritten.
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        // Without a window the dialog stays shown with its default content.
        if (dialogWindow == null) return;

        dialogWindow.setContentView(LayoutRes.layout_dialog_permission);
        dialogWindow.setBackgroundDrawableResource(DrawableRes.shape_dialog_agreement);

        //获取dialog的窗体参数设置
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // Width is 85% of the display width, e.g. 1080 px gives 918 px; with gravity TOP, y = 60
        // places it 60 px below the top.
        layoutParams.width = (int) (size.x * 0.85);
        layoutParams.y = 60;
        //应用
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.TOP);

        TextView tvContent = dialogWindow.findViewById(ViewRes.tv_content);
        tvContent.setText(buildMessage());
    }
}
