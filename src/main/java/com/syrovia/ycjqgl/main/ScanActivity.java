/*
 * Hosts a Huawei HMS Scan Kit RemoteView as a live camera scanner with a settings list beside it.
 * It returns one scan result to the caller through notifyOk or notifyCancel, then finishes. A code
 * can come from the live view's callback, from an album image decoded with
 * ScanUtil.decodeWithBitmap, or from text typed into the manual-input dialog. Intent extras decide
 * which options appear. scanTypes, taken from the intent and later replaced from
 * DzPublicSetting.scanScope, picks the formats both decoders look for. Each lifecycle step is
 * forwarded to remoteView, and pauseScan and resumeScan bracket the album picker and manual dialog
 * so live scanning stops while they are open.
 */
package com.syrovia.ycjqgl.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrovia.common.DzArrays;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.CheckBoxItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.view.ScanView;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import app.label.ScanHelper;
import scanner.Scanner;

public class ScanActivity extends DzActivity {

    private final int scanSize = 260;

    /**
     * Filled from intent extras in initViews and read when the settings list and scan view are
     * built, so initViews must run before initScanView.
     */
    private boolean manualInputEnabled;
    private boolean scanSettingEnabled;
    private boolean resultDetailInfo;
    /**
     * Format codes given to the HMS builders; null when the intent lacks the extra, and
     * overwritten whenever a scope change restarts the scanner.
     */
    private int[] scanTypes;

    private DzListView listView;
    private FrameLayout scanContainer;
    private ScanView scanView;
    private AlertView alertView;
    private ActivityResultLauncher<Intent> pickImageLauncher;

    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel bounding box for the RemoteView builder, computed once in initViews.
     */
    private Rect scanRect;
    /**
     * Replaced by resetScanWithTypes on a scope change, so the lifecycle forwarders always reach
     * the current instance through this field.
     */
    private RemoteView remoteView;
    private RemoteView.Builder remoteViewBuilder;

    /**
     * The picker opens only after storage permission is granted.
     */
    private void onPickImageClick(View v) {
        checkStoragePermission();
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(R.string.scan_title);
        setOptionTextWithListener(ResourceUtils.getString(R.string.scan_with_album), this::onPickImageClick);

        Intent intent = getIntent();
        // Without an intent, all three flags keep Java's false default, unlike the true defaults
        // used for absent extras, and scanTypes stays null.
        if (null != intent) {
            manualInputEnabled = intent.getBooleanExtra("enableManualInput", true); // 是否启用手工输入
            scanSettingEnabled = intent.getBooleanExtra("supportScanSetting", true); // 是否支持调整扫描类型
            resultDetailInfo = intent.getBooleanExtra("scanResultDetailInfo", false); // 是否需要详细的扫描结果信息
            scanTypes = intent.getIntArrayExtra("supportScanType"); // 支持扫描的类型
            // This clears the album option set a few lines above, so the order of the two calls
            // matters.
            if (!intent.getBooleanExtra("enableAlbum", true)) setOptionTextWithListener(null, null); // 是否允许从相册选图
        }

        listView = findViewById(R.id.scan_list_view);
        scanContainer = findViewById(R.id.scan_container);
        scanView = findViewById(R.id.scan_area);

        // 获取屏幕宽、高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density; // dp
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Full screen width. The top is 168 dp in pixels, with the two parts truncated separately,
        // and the bottom is two thirds of the screen height. For density 3 on a 1080 x 2400
        // screen, top is 360 + 144 = 504 and bottom is 1600.
        scanRect = new Rect();
        scanRect.left = 0;
        scanRect.right = screenWidth;
        scanRect.top = (int)(120 * scale) + (int)(48 * scale);
        scanRect.bottom = (int)(screenHeight / 1.5);

        // Needs listView and the flags read above.
        initSettingList(savedInstanceState);
    }


    /**
     * Only the first decoded code is used. A null array, a null first entry or an empty original
     * value finishes the screen as cancelled instead of scanning on. The builder asks for the
     * bitmap only when resultDetailInfo is true.
     */
    private void onScanResult(HmsScan[] hmsScans) {
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            finishWithResult(hmsScans[0], hmsScans[0].getOriginalBitmap());
        } else {
            finishWithResult(null, null);
        }
    }

    /**
     * Live scanning restarts before the toast, so the screen stays usable after a picked image
     * fails.
     */
    private void onDecodeFailed() {
        resumeScan();
        ToastUtils.show(ResourceUtils.getString(R.string.decode_picture_fail));
    }

    /**
     * A non-OK result, such as backing out of the picker, or a result without data resumes the
     * live scan.
     */
    private void onPickImageResult(ActivityResult result) {
        if (result == null) {
            return;
        }

        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            if (intent == null) {
                resumeScan();
                return;
            }

            Uri uri = intent.getData();
            // Failures while loading or decoding, such as an unreadable uri, are handled the same
            // way as an image with no code.
            try {
                Context context = this;
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();

                // Same format choice as initScanView: the fixed value 8191 when no types were
                // given, the single type alone, or the first type followed by the whole array.
                if (DzArrays.isEmpty(scanTypes)) {
                    creator.setHmsScanTypes(8191);
                } else if (scanTypes.length == 1) {
                    creator.setHmsScanTypes(scanTypes[0]);
                } else {
                    creator.setHmsScanTypes(scanTypes[0], scanTypes);
                }

                HmsScan[] barcode = ScanUtil.decodeWithBitmap(context, bitmap, creator.setPhotoMode(true).create());
                // The picked bitmap itself travels with the result.
                if (barcode != null && barcode.length > 0 && barcode[0] != null && !TextUtils.isEmpty(barcode[0].getOriginalValue())) {
                    finishWithResult(barcode[0], bitmap);
                } else {
                    onDecodeFailed();
                }
            } catch (Exception e) {
                onDecodeFailed();
            }
        } else {
            resumeScan();
        }
    }

    /**
     * Both branches finish; a non-null result is wrapped with its bitmap in Scanner.ScanResult,
     * and null means cancel.
     */
    private void finishWithResult(HmsScan result, Bitmap bitmap) {
        if (result != null) {
            notifyOk(new Scanner.ScanResult(result, bitmap));
            finish();
        } else {
            notifyCancel();
            finish();
        }
    }

    /**
     * On denial the reason text appears in a one-button alert and scanning carries on. On success
     * the live scan is paused before the picker opens. If the launcher is not yet registered,
     * nothing starts and the scan is not paused.
     */
    private void checkStoragePermission() {
        PrivacyPermissions.requestStoragePermission(this, new PrivacyPermissions.PermissionCallback() {
            @Override
            public void onFailed(String info) {
                new AlertView(null, info, null, null, new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, ScanActivity.this, AlertView.Style.Alert, null).show();
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (null != pickImageLauncher) {
                    pauseScan();
                    pickImageLauncher.launch(intent);
                }
            }
        });
    }

    /**
     * Reads scanRect, resultDetailInfo and scanTypes from initViews or a restart. Each call adds a
     * new view to scanContainer, so resetScanWithTypes removes the old one first.
     */
    private void initScanView(Bundle savedInstanceState) {
        remoteViewBuilder = new RemoteView.Builder().setContext(this);
        if (null != scanRect) {
            remoteViewBuilder.setBoundingBox(scanRect);
        }
        if (resultDetailInfo) {
            remoteViewBuilder.enableReturnBitmap();
        }
        if (DzArrays.isEmpty(scanTypes)) {
            remoteViewBuilder.setFormat(8191);
        } else if (scanTypes.length == 1) {
            remoteViewBuilder.setFormat(scanTypes[0]);
        } else {
            remoteViewBuilder.setFormat(scanTypes[0], scanTypes);
        }

        remoteView = remoteViewBuilder.build();
        // The view is driven by the host's lifecycle and gets onCreate with the saved state before
        // it is added and used.
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scanContainer.addView(remoteView, params);

        remoteView.setOnResultCallback(this::onScanResult);
    }

    // 重新开始扫描
    private void resetScan(Bundle savedInstanceState, boolean restartScan) {
        resetScanWithTypes(savedInstanceState, restartScan, true);
    }

    // 重新开始扫描
    private void resetScanWithTypes(Bundle savedInstanceState, boolean restartScan, boolean resetTypes) {
        if (restartScan) {
            // A restart replaces scanTypes with the types from scanScope, which overrides any
            // types passed in the intent.
            scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);

            // The old view is taken through pause, stop and destroy and then removed. Its
            // replacement, built with the new scanTypes, is resumed right away so scanning
            // continues.
            if (null != remoteView) {
                remoteView.onPause();
                remoteView.onStop();
                remoteView.onDestroy();
                scanContainer.removeView(remoteView);
            }
            initScanView(savedInstanceState);
            if (null != remoteView) {
                remoteView.onResume();
            }
        }

        // Rebuilds the list so the checkboxes match scanScope, including a flag that was just
        // turned back on.
        if (resetTypes) {
            initSettingList(savedInstanceState);
        }
    }

    /**
     * Rebuilt from scratch each time, replacing the adapter, so checkbox states are read fresh
     * from DzPublicSetting.scanScope. That field is static, so changes outlast this screen within
     * the process.
     */
    private void initSettingList(Bundle savedInstanceState) {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        if (scanSettingEnabled) { // 是否支持调整扫描类型
            builder.addHiddenItem();
            // Bits 2, 4 and 8 of scanScope select the scan types. At least one must stay set.
            builder.addItem(new CheckBoxItem(R.string.scan_bar_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 2)) {
                @Override
                protected void onCheckedChange(View item, boolean checked, IOSStyleView.OnChangeType changeType) {
                    // With scanScope 6, unchecking bar code leaves 4 and restarts the scanner with
                    // the QR types. With scanScope 2 it leaves 0: the toast shows, bit 2 is set
                    // again, and only the list is rebuilt, turning the box back on without a
                    // restart.
                    DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 2, checked);
                    if (DzPublicSetting.scanScope == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                        DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 2);
                        resetScan(savedInstanceState, false);
                    } else {
                        resetScan(savedInstanceState, true);
                    }
                }
            });
            // Same pattern as the item above, with bit 4; the next item uses bit 8.
            builder.addItem(new CheckBoxItem(R.string.scan_qr_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 4)) {
                @Override
                protected void onCheckedChange(View item, boolean checked, IOSStyleView.OnChangeType changeType) {
                    DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 4, checked);
                    if (DzPublicSetting.scanScope == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                        DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 4);
                        resetScan(savedInstanceState, false);
                    } else {
                        resetScan(savedInstanceState, true);
                    }
                }
            });

            builder.addItem(new CheckBoxItem(R.string.scan_other_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 8)) {
                @Override
                protected void onCheckedChange(View item, boolean checked, IOSStyleView.OnChangeType changeType) {
                    DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 8, checked);
                    if (DzPublicSetting.scanScope == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                        DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 8);
                        resetScan(savedInstanceState, false);
                    } else {
                        resetScan(savedInstanceState, true);
                    }
                }
            });
            builder.finishGroupWith(ResourceUtils.getString(R.string.scan_setting_types_tip));
        }

        if (manualInputEnabled) { // 是否启用手工输入
            builder.addHiddenItem();
            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.DzScanner_scan_manual_input_dialog_title)) {

                private void onManualInputConfirmed(final EditText editText, Object alertView, int position) {
                    // Any position other than -1 counts as confirm. The typed text, even if empty,
                    // becomes the result, with bytes from getBytes() in the platform default
                    // charset and no bitmap.
                    if (position != -1) {
                        String code = editText.getText().toString();
                        Scanner.ScanResult result = new Scanner.ScanResult(code, code.getBytes(), null);
                        notifyOk(result);
                        finish();
                    }
                }

                // Resumes the live scan that onClick paused, once the dialog closes.
                private void onManualInputDismissed(Object alertView) {
                    resumeScan();
                }

                @Override
                public void onClick(View view) {
                    pauseScan();

                    final EditText editText = new EditText(ScanActivity.this);
                    ViewUtils.setupSingleLineEdit(editText, null, null, false);
                    // Kept in the activity's alertView field, replacing any earlier dialog
                    // reference.
                    alertView = new AlertView(ResourceUtils.getString(R.string.DzScanner_scan_manual_input_dialog_title), null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, ScanActivity.this, AlertView.Style.Alert, (alert, position) -> onManualInputConfirmed(editText, alert, position));
                    alertView.addExtView(editText);
                    alertView.setOnDismissListener(this::onManualInputDismissed);
                    alertView.show();
                }
            });
            builder.finishGroupWith(ResourceUtils.getString(R.string.scan_manual_tip));
        }

        listView.setAdapter(builder.build());
    }

    /**
     * Does nothing while remoteView is null, as do resumeScan and the lifecycle forwarders below.
     */
    public void pauseScan() {
        if (null != remoteView) {
            remoteView.pauseContinuouslyScan();
        }
    }

    public void resumeScan() {
        if (null != remoteView) {
            remoteView.resumeContinuouslyScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // initViews must come first because initScanView reads what it sets. The launcher is
        // registered during onCreate because the Activity Result API requires registration before
        // the activity starts.
        initViews(savedInstanceState);
        initScanView(savedInstanceState);
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickImageResult);
    }

    /**
     * Releases the current RemoteView after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != remoteView) {
            remoteView.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sets RESULT_CANCELED directly, without going through
        // finishWithResult or notifyCancel.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPause, onResume, onStart and onStop pass the matching step to remoteView, which follows
     * the host's lifecycle to run the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != remoteView) {
            remoteView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != remoteView) {
            remoteView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != remoteView) {
            remoteView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != remoteView) {
            remoteView.onStop();
        }
    }
}
