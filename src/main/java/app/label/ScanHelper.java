/*
 * Bit-flag helpers, selection of barcode scan types, and launching the scan screen.
 * requestCameraAndScan asks for camera permission first; only when it is actually granted does
 * startScan open ScanActivity through DzActivity.showIntent. The activity's result or cancellation
 * is then passed to the caller's Scanner.Callback.
 */
package app.label;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import scanner.Scanner;

import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.main.ScanActivity;

public class ScanHelper {

    public static int bitOr(int currentFlag, int newFlag) {
        return currentFlag | newFlag;
    }

    /**
     * True only when every bit of flag is set in value, so a flag of 0 is always present.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    public static int clearFlag(int value, int flag) {
        return value & ~flag;
    }

    /**
     * Bits 2, 4 and 8 select the EAN, default and one-dimensional scan types, concatenated in that
     * order. For example, textFlag 6 gives eanScanTypes followed by defaultScanTypes. Returns null
     * when none of these bits is set; other bits are ignored.
     */
    public static int[] scanTypesFor(int textFlag) {
        int[] scanTypes = null;
        if (hasFlag(textFlag, 2)) {
            scanTypes = DzPublicSetting.eanScanTypes;
        }
        if (hasFlag(textFlag, 4)) {
            scanTypes = scanTypes == null ? Scanner.defaultScanTypes : DzArrays.concat(scanTypes, Scanner.defaultScanTypes);
        }
        if (hasFlag(textFlag, 8)) {
            scanTypes = scanTypes == null ? DzPublicSetting.oneDScanTypes : DzArrays.concat(scanTypes, DzPublicSetting.oneDScanTypes);
        }
        return scanTypes;
    }

    public static void requestCameraAndScan(final CmActivity activity, final Scanner.Options scanParam,
                                            final Scanner.Callback callback) {
        PrivacyPermissions.requestCameraPermission(activity, new PrivacyPermissions.PermissionCallback() {
            @Override
            public void onSuccess() {
                // Permission is checked again because the success callback does not by itself
                // prove the camera permission was granted. If it is missing, only a toast is shown
                // and the callback is never called.
                if (PermissionUtils.checkCameraPermission(activity)) {
                    startScan(activity, scanParam, callback);
                } else {
                    String tip = PermissionUtils.getPermissionTip(Manifest.permission.CAMERA);
                    if (!StringUtils.isEmpty(tip)) {
                        ToastUtils.show(tip);
                    }
                }
            }

            @Override
            public void onFailed(String tipText) {
                // On failure, the reason is shown in an alert with a single confirm button; the
                // scan callback is not notified.
                new AlertView(null, tipText, null, null,
                        new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)},
                        activity, AlertView.Style.Alert, null).show();
            }
        });
    }

    /**
     * For example, applyFlag(5, 4, false) clears bit 4 and gives 1, while applyFlag(1, 4, true)
     * gives 5.
     */
    public static int applyFlag(int currentFlag, int flag, boolean enabled) {
        return enabled ? bitOr(currentFlag, flag) : clearFlag(currentFlag, flag);
    }

    private static void startScan(Context context, Scanner.Options scanParam, final Scanner.Callback callback) {
        Intent intent = new Intent("com.syrovia.scanner.android.SCAN");
        intent.setClass(context, ScanActivity.class);
        // Scan types and title are added only when non-null, so the activity sees these extras as
        // absent rather than null. The boolean options are always sent.
        if (scanParam.scanTypes != null) {
            intent.putExtra("supportScanType", scanParam.scanTypes);
        }
        if (scanParam.titleName != null) {
            intent.putExtra("scanTitleName", scanParam.titleName);
        }
        intent.putExtra("enableManualInput", scanParam.enableManualInput);
        intent.putExtra("scanResultDetailInfo", scanParam.resultDetailInfo);
        intent.putExtra("supportScanSetting", scanParam.supportScanSetting);
        intent.putExtra("enableAlbum", scanParam.allowAlbum);
        DzActivity.showIntent(intent, context, new DzActivity.ActivityListener() {
            @Override
            public void onCancel(Activity activity) {
                super.onCancel(activity);
                // Cancellation is passed on with a null argument.
                callback.onCancel(null);
            }

            @Override
            public void onOk(Activity activity, Object data) {
                super.onOk(activity, data);
                // The activity's result object is cast to Scanner.ScanResult before it reaches the
                // caller.
                callback.onResult((Scanner.ScanResult) data);
            }
        });
    }
}
