/*
 * Checks device state and requests runtime permissions for Bluetooth, nearby devices, camera,
 * storage and location, and reports each outcome through its own PermissionCallback. Each request
 * method passes a permission list to PermissionUtils and adapts that library's callback: success
 * calls onSuccess, while failure runs the base onFailed and then passes on a message read from a
 * string resource. The check methods answer at once and never ask the user. A null callback is
 * accepted everywhere and simply receives nothing. PermissionCallback has empty default methods,
 * so callers override only the branch they need.
 */
package com.syrovia.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;

public class PrivacyPermissions {
    /******************  蓝牙权限 ******************/

    /**检测蓝牙是否可用
     * @param callback 回调
     */
    public static void checkBluetooth(PermissionCallback callback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null when the device has no Bluetooth, so a missing adapter
        // and a switched-off one report the same failure message.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (callback != null) {
                callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer));
            }
            return;
        }
        if (callback != null) {
            // Reached only when an adapter is present and enabled.
            callback.onSuccess();
        }
    }

    /**申请蓝牙权限
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestBluetoothPermission(CmActivity activity, final PermissionCallback callback) {
        // Both legacy Bluetooth permissions are requested together, and any failure
        // PermissionUtils reports gives one message, whichever permission was refused.
        PermissionUtils.requestPermissions(activity, new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
        }, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                // Success is reported without saying which permissions were granted; the array is
                // not passed on.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int resultCode) {
                // The base handling runs before the caller's callback hears of the failure.
                super.onFailed(permissions, resultCode);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter));
                }
            }
        });
    }

    /******************  附近设备权限 ******************/

    /**申请附近设备权限
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestNearbyDevicePermission(CmActivity activity, final PermissionCallback callback) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31. On older systems no request
        // is made and onFailed gets a null message, so callers must allow for that null.
        if (Build.VERSION.SDK_INT < 31) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        PermissionUtils.requestPermissions(activity, new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        }, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int resultCode) {
                // Same order as the other requests: first the base onFailed, then the
                // nearby-device message.
                super.onFailed(permissions, resultCode);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter));
                }
            }
        });
    }

    /******************  相机权限 ******************/

    /**相机权限申请
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestCameraPermission(CmActivity activity, final PermissionCallback callback) {
        // A single permission goes through requestPermission rather than the array form; failure
        // reports the camera message.
        PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onSuccess(String[] permissions) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String[] permissions, int resultCode) {
                        super.onFailed(permissions, resultCode);
                        if (callback != null) {
                            callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_scan_code));
                        }
                    }
                });
    }

    /******************  存储权限 ******************/

    /**申请存储权限
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestStoragePermission(CmActivity activity, final PermissionCallback callback) {
        // From API 33 image access is requested as READ_MEDIA_IMAGES; below that, read and write
        // external storage are requested together. Both paths share one failure message.
        PermissionUtils.requestPermissions(activity,
                Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onSuccess(String[] permissions) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String[] permissions, int resultCode) {
                        super.onFailed(permissions, resultCode);
                        if (callback != null) {
                            callback.onFailed(ResourceUtils.getString(R.string.DzCommon_message_no_permission_write_read));
                        }
                    }
                });
    }


    /******************  位置服务和位置权限 ******************/
    /**检测系统位置设置是否开启
     * @param context 上下文对象
     * @param callback 回调
     */
    public static void checkLocationEnabled(Context context, PermissionCallback callback) {
        // The system location setting is only checked, never requested; when it is off, the
        // failure message is sent and onSuccess is not called.
        boolean locationEnable = LocationUtil.isLocationEnabled(context);
        if (!locationEnable) {
            if (callback != null) {
                callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer));
            }
            return;
        }
        if (callback != null) {
            // Reached only when LocationUtil reports that location is enabled.
            callback.onSuccess();
        }
    }

    /**申请位置权限（影响到搜索蓝牙设备，建议先检测是否开启位置服务）
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestLocationPermissionForSearch(CmActivity activity, final PermissionCallback callback) {
        // Asks for fine and coarse location together; the only difference from
        // requestLocationPermission is the failure message passed on.
        PermissionUtils.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int resultCode) {
                super.onFailed(permissions, resultCode);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer));
                }
            }
        });
    }

    /**申请位置权限（影响到接收蓝牙适配器回调，建议先检测是否开启位置服务）
     * @param activity 当前操作栈
     * @param callback 回调
     */
    public static void requestLocationPermission(CmActivity activity, final PermissionCallback callback) {
        // Requests the same permission pair as requestLocationPermissionForSearch, but fails with
        // a message about location use.
        PermissionUtils.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int resultCode) {
                super.onFailed(permissions, resultCode);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_location));
                }
            }
        });
    }

    /**
     * 权限检测回调
     */
    public static abstract class PermissionCallback {
        /**
         * 权限检测成功的回调
         */
        public void onSuccess() {
        }

        /**
         * 权限检测失败的回调
         */
        public void onFailed(String message) {
        }
    }
}
