/*
 * Checks and requests Android runtime permissions for a CmActivity and reports the outcome through
 * PermissionCallback; on MIUI it also consults PermissionChecker before the ordinary self-check.
 * When a permission is missing, requestPermissionsInternal shows a PermissionDialog, passes the
 * whole array to the activity's request, and dismisses the dialog when the result arrives. On OPPO
 * and VIVO the camera check also opens the camera through the static cachedCamera. testCameraOpen
 * leaves that camera open and releaseCamera or isCameraPermitted closes it, so each probe must end
 * with a release. Other helpers map permission strings to display names or denial tips, and open
 * the app's system settings page.
 */
package com.syrovia.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.syrovia.view.CmActivity;
import com.syrovia.view.PermissionDialog;
import com.syrovia.view.ResourceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class PermissionUtils {
    /**
     * Paired by index with permissionLabels: entry i of each array forms one map entry, so both
     * arrays must keep the same length and order.
     */
    private static String[] permissionNames = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CALL_PHONE,
    };
    /**
     * Resolved once through DzConfig, when the class is initialized; several permissions share a
     * label, such as both storage entries.
     */
    private static String[] permissionLabels = {
            DzConfig.getString(DzCommonStringIds.DzCommon_permission_external_storage),
            DzConfig.getString(DzCommonStringIds.DzCommon_permission_external_storage),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_bluetooth),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_bluetooth),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_location),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_location),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_network),
            DzConfig.getString(DzCommonStringIds.DzCommon_permission_wake_lock),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_camera),
            DzConfig.getString(DzCommonStringIds.DzCommon_privacy_microphone),
            DzConfig.getString(DzCommonStringIds.DzCommon_permission_network_state),
            DzConfig.getString(DzCommonStringIds.DzCommon_permission_call_phone),
    };
    /**
     * Rebuilt from scratch by initPermissionMap on every requestPermissionsInternal call.
     */
    private static Map<String, String> permissionMap;
    /**
     * The Camera granted.
     */
    private static Boolean cameraGranted = true;

    /**
     * 权限请求的结果回调
     */
    public static abstract class PermissionCallback {
        /**
         * On success.
         *
         * @param permissions the permissions
         */
        public abstract void onSuccess(String[] permissions);

        /**
         * On failed.
         *
         * @param permissions the permissions
         * @param index       the index
         */
        public void onFailed(String[] permissions, int index) {
        }
    }

    /**
     * 申请单个权限
     *
     * @param activity    the activity
     * @param permission  the permission
     * @param callback    the callback
     */
    public static void requestPermission(CmActivity activity, String permission, PermissionCallback callback) {
        // Wraps the single permission in a one-element array, so callbacks receive that array and
        // a failure index of 0.
        requestPermissionsInternal(activity, new String[]{permission}, null, callback);
    }

    /**
     * 申请多个权限
     *
     * @param activity    the activity
     * @param permissions the permissions
     * @param callback    the callback
     */
    public static void requestPermissions(CmActivity activity, String[] permissions, PermissionCallback callback) {
        requestPermissionsInternal(activity, permissions, null, callback);
    }

    @SuppressLint("NewApi")
    public static void requestPermissionsInternal(CmActivity activity, String[] permissions, String[] tips, PermissionCallback callback) {
        // A null or empty array is treated as already granted: onSuccess receives that same array
        // and nothing is shown.
        if (permissions != null && permissions.length > 0) {
            int pi = 0;

            initPermissionMap();
            try {
                // 找到第一个未授予的权限
                for (pi = 0; pi < permissions.length; pi++) {
                    // On MIUI a permission counts as missing if PermissionChecker, queried with
                    // this process's uid and the current package name, reports anything other than
                    // granted; the checkSelfPermission test below still applies afterwards.
                    if (RomUtils.isMiui() && !StringUtils.isEmpty(permissions[pi]) && PermissionChecker.checkPermission(activity, permissions[pi], android.os.Process.myUid(), android.os.Process.myUid(), DzApplication.getCurrentPackageInfo().packageName) != PermissionChecker.PERMISSION_GRANTED) {
                        break;
                    }

                    // Empty entries are skipped, so an array holding only empty strings ends the
                    // scan with pi equal to the length and counts as granted.
                    if (StringUtils.isEmpty(permissions[pi])) continue;
                    if (activity.checkSelfPermission(permissions[pi]) != PackageManager.PERMISSION_GRANTED)
                        break;
                }

                // Reaching the end means nothing is missing; onSuccess then runs synchronously on
                // the caller's thread, with no dialog and no system request.
                if (pi >= permissions.length) {
                    if (callback != null) callback.onSuccess(permissions);
                    // 所有权限皆已授予。
                    return;
                }

                // The dialog is shown before the request and dismissed in the result callback. The
                // request covers the whole array, including permissions already granted: {CAMERA,
                // RECORD_AUDIO} with only the camera granted still asks for both.
                final PermissionDialog dialog = new PermissionDialog(activity, permissions);
                dialog.show();
                activity.requestPermissionsWithCallback(permissions, new CmActivity.PermissionResultCallback() {
                    // The permissions parameter here shadows the outer array, so both callbacks
                    // below report the array delivered with the result.
                    @Override
                    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        dialog.dismiss();  // 用户选择授予或拒绝
                        if (!DzArrays.isEmpty(grantResults)) {
                            for (int index = 0; index < grantResults.length; index++) {
                                // Stops at the first denial: with results {GRANTED, DENIED},
                                // onFailed receives index 1 and later entries are not examined.
                                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                                    // A denial of an empty permission name returns without calling
                                    // either callback.
                                    if (!StringUtils.isEmpty(permissions[index]) && callback != null)
                                        callback.onFailed(permissions, index);
                                    // 用户拒绝了所需的权限
                                    return;
                                }
                            }
                            if (callback != null) callback.onSuccess(permissions);
                            // 用户授予了所需的权限
                        } else {
                            // Empty grant results are reported as a failure with index -1.
                            if (callback != null) callback.onFailed(permissions, -1);
                        }
                    }
                });
            } catch (Throwable ex) {
                ex.printStackTrace();
                // Any throwable from the scan, the dialog or the request setup also ends in
                // onFailed with index -1.
                if (callback != null) callback.onFailed(permissions, -1);
            }

        } else {
            if (callback != null) callback.onSuccess(permissions);
        }
    }

    /**
     * Open camera camera.
     *
     * @return the camera
     */
    public static Camera openCamera() {
        // Reuses the camera already held in cachedCamera; otherwise it opens the default camera
        // with Camera.open(), which throws if the camera cannot be opened. The result is not
        // stored here, so callers assign it to cachedCamera themselves.
        return cachedCamera == null ? Camera.open() : cachedCamera;
    }

    /**
     * Gets permission tip.
     *
     * @param permission the permission
     * @return the permission tip
     */
    public static String getPermissionTip(String permission) {
        // Returns a localized explanation for a denied permission, or null for an empty name or an
        // unlisted one such as WAKE_LOCK; paired permissions such as fine and coarse location
        // share one message.
        if (StringUtils.isEmpty(permission)) {
            return null;
        }

        if (StringUtils.isEqual(Manifest.permission.CAMERA, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_not_camera_permission_for_camera);
        }

        if (StringUtils.isEqual(Manifest.permission.RECORD_AUDIO, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_not_microphone_permission_for_asr);
        }

        if (StringUtils.isEqual(Manifest.permission.ACCESS_FINE_LOCATION, permission) ||
                StringUtils.isEqual(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_not_enable_location_for_local_area_network2);
        }

        if (StringUtils.isEqual(Manifest.permission.BLUETOOTH, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter);
        }

        if (StringUtils.isEqual(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) ||
                StringUtils.isEqual(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_message_no_permission_write_read);
        }

        if (StringUtils.isEqual(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_message_no_permission_call_phone);
        }

        if (StringUtils.isEqual(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_message_no_permission_internet);
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are handled here and in getPermissionName, but they
        // are absent from permissionNames.
        if (StringUtils.isEqual(Manifest.permission.BLUETOOTH_SCAN, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_privacy_not_nearby_device_permission_for_use_priter);
        }

        return null;
    }

    /**
     * Gets permission name.
     *
     * @param permission the permission
     * @return the permission name
     */
    public static String getPermissionName(String permission) {
        // Mirrors getPermissionTip but returns a short display name; INTERNET has a tip but no
        // name here, so it yields null.
        if (StringUtils.isEmpty(permission)) {
            return null;
        }

        if (StringUtils.isEqual(Manifest.permission.CAMERA, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_camera);
        }

        if (StringUtils.isEqual(Manifest.permission.RECORD_AUDIO, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_microphone);
        }

        if (StringUtils.isEqual(Manifest.permission.ACCESS_FINE_LOCATION, permission) ||
                StringUtils.isEqual(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_location);
        }

        if (StringUtils.isEqual(Manifest.permission.BLUETOOTH, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return DzConfig.getString(DzCommonStringIds.DzCommon_privacy_bluetooth);
        }

        if (StringUtils.isEqual(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) ||
                StringUtils.isEqual(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_external_storage);
        }

        if (StringUtils.isEqual(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_call_phone);
        }

        if (StringUtils.isEqual(Manifest.permission.BLUETOOTH_SCAN, permission) ||
                StringUtils.isEqual(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
            return ResourceUtils.getString(DzCommonStringIds.DzCommon_permission_nearby_device);
        }

        return null;
    }

    /**
     * Check camera permission boolean.
     *
     * @param activity the activity
     * @return the boolean
     */
    public static boolean checkCameraPermission(CmActivity activity) {
        try {
            // OPPO、VIVO 机型额外检测摄像头是否可用
            if (RomUtils.isOppo() || RomUtils.isVivo()) {
                if (!testCameraOpen()) {
                    releaseCamera();
                    return false;
                }
                if (!isCameraPermitted()) {
                    releaseCamera();
                    return false;
                }
                releaseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (RomUtils.isOppo() || RomUtils.isVivo()) {
                releaseCamera();
            }
            return false;
        }
        // Every ROM finishes with the ordinary CAMERA permission check, so passing the camera
        // probe alone is not enough.
        String[] cameraPermissionList = {
                Manifest.permission.CAMERA,
        };
        return hasPermissions(activity, cameraPermissionList);
    }

    /**
     * 判断摄像头是否打开成功
     *
     * @return boolean
     */
    public static boolean testCameraOpen() {
        try {
            // Reading the current parameters and writing them back makes the probe exercise the
            // opened device, and an exception at any step counts as unavailable. On success the
            // camera stays open in cachedCamera, and the caller must release it.
            cachedCamera = openCamera();
            Camera.Parameters mParameters = cachedCamera.getParameters();
            cachedCamera.setParameters(mParameters);
            cameraGranted = true;
            return true;
        } catch (Exception e) {
            releaseCamera();
            cameraGranted = false;
            return false;
        }
    }

    private static Camera cachedCamera = null;

    /**
     * 通过反射获取 Camera 的 mHasPermission 属性判断是否有权限
     *
     * @return boolean
     */
    public static boolean isCameraPermitted() {
        try {
            // If testCameraOpen left a camera open, openCamera returns that camera here instead of
            // opening a second one.
            cachedCamera = openCamera();
            // Reads the private mHasPermission field of the Camera object by reflection; the
            // camera is released and cleared before the value is returned.
            Field field = cachedCamera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            boolean result = (Boolean) field.get(cachedCamera);
            if (cachedCamera != null) {
                cachedCamera.release();
            }
            cachedCamera = null;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            // If the field cannot be read, the result defaults to true, so only an explicit false
            // value fails the check.
            return true;
        }
    }

    /**
     * 释放摄像头
     */
    public static void releaseCamera() {
        try {
            if (cachedCamera != null) {
                cachedCamera.release();
            }
            // Cleared on both the normal and the exception path, so the next openCamera call opens
            // a fresh camera instead of reusing the old handle.
            cachedCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
            cachedCamera = null;
        }
    }

    /**
     * Has permissions boolean.
     *
     * @param activity    the activity
     * @param permissions the permissions
     * @return the boolean
     */
    public static boolean hasPermissions(CmActivity activity, String[] permissions) {
        // Uses the same scan as requestPermissionsInternal but never prompts. Null or empty input,
        // and arrays of only empty names, count as granted; any throwable counts as not granted.
        if (permissions != null && permissions.length > 0) {
            try {

                int pi = 0;
                // 找到第一个未授予的权限
                for (pi = 0; pi < permissions.length; pi++) {
                    if (RomUtils.isMiui() && !StringUtils.isEmpty(permissions[pi]) && PermissionChecker.checkPermission(activity, permissions[pi], android.os.Process.myUid(), android.os.Process.myUid(), DzApplication.getCurrentPackageInfo().packageName) != PermissionChecker.PERMISSION_GRANTED) {
                        break;
                    }

                    if (StringUtils.isEmpty(permissions[pi])) continue;
                    if (activity.checkSelfPermission(permissions[pi]) != PackageManager.PERMISSION_GRANTED)
                        break;
                }

                if (pi >= permissions.length) {
                    return true;
                    // 所有权限皆已授予。
                }

                return false;
                // 没有获得权限。
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Open app settings.
     *
     * @param target   the target
     * @param callback the callback
     */
    public static void openAppSettings(CmActivity target, CmActivity.ActivityResultCallback callback) { // 打开应用设置界面
        openAppSettingsForPackage(target, DzApplication.getContext().getPackageName(), callback);
    }

    /**
     * Open app settings for package.
     *
     * @param target      the target
     * @param packageName the package name
     * @param callback    the callback
     */
    public static void openAppSettingsForPackage(CmActivity target, String packageName, CmActivity.ActivityResultCallback callback) { // 打开应用设置界面
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Settings opens the details page of the package named in a package: URI, and the activity
        // delivers the outcome to callback through startActivityWithCallback.
        intent.setData(Uri.fromParts("package", packageName, null));
        target.startActivityWithCallback(intent, callback);
    }

    private static void initPermissionMap() {
        permissionMap = new HashMap<String, String>();

        // Iterates over permissionNames, so a shorter permissionLabels would throw
        // ArrayIndexOutOfBoundsException; a duplicate name would keep the last label.
        for (int index = 0; index < permissionNames.length; index++) {
            permissionMap.put(permissionNames[index], permissionLabels[index]);
        }
    }
}
