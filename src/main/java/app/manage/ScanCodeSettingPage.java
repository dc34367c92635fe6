/*
 * Edits the shared DzPublicSetting.scanScope value through three switches, each mapped to one flag
 * value, and saves the global settings whenever the page pauses. Each switch change applies its
 * flag to scanScope at once. When that leaves the value 0, a toast is shown, the value 2 is put
 * back, and buildItems recreates all the switches from the new value.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;

import app.label.ScanHelper;

/**
 * Settings page with three switches that set bits 2, 4 and 8 of DzPublicSetting.scanScope. At
 * least one bit always stays set.
 */
public class ScanCodeSettingPage extends MenuListActivity {

    private ScanCodeSettingPage(DzActivity.ActivityListener activity) {
        super(activity);
    }

    public static void start(Context parent, DzActivity.ActivityListener activity) {
        DzListViewActivity.start(parent, new ScanCodeSettingPage(activity));
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        this.activity.setTitle(ResourceUtils.getString(R.string.setting_scan));

        // A stored value of 0 would show all three switches off, so the barcode flag is set before
        // the switches are built from scanScope.
        if (DzPublicSetting.scanScope == 0) {
            DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 2);
        }

        buildItems();
    }

    @Override
    protected void onPause2() {
        super.onPause2();
        // Saving on pause persists every change made while the page was open; the switch handlers
        // only update the in-memory field.
        GlobalManager.save(false);
    }

    /**
     * Reads the current scanScope for each switch's initial state, so calling it again after a
     * reset redraws the switches to match.
     */
    private void buildItems() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.addBlankItem();

        SwitchItem item = new SwitchItem(R.string.scan_bar_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 2)) {
            @Override
            protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 2, isChecked);
                // Turning off the last enabled bit gives 0, for example bit 2 cleared from
                // scanScope 2. Bit 2 is then set again so some scan scope remains, and the
                // switches are shown anew to match.
                if (DzPublicSetting.scanScope == 0) {//不能同时都是0
                    ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                    DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 2);
                    buildItems();
                }
            }
        };
        builder.addItem(item);

        item = new SwitchItem(R.string.scan_qr_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 4)) {
            @Override
            protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                // Clearing this flag when it was the only one set falls back to the barcode flag,
                // not to this one: scanScope 4 with QR switched off becomes 0 and then 2, and
                // after the rebuild the barcode switch shows on and QR off.
                DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 4, isChecked);
                if (DzPublicSetting.scanScope == 0) {//不能同时都是0
                    ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                    DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 2);
                    buildItems();
                }
            }
        };
        builder.addItem(item);

        item = new SwitchItem(R.string.scan_other_code, ScanHelper.hasFlag(DzPublicSetting.scanScope, 8)) {
            @Override
            protected void onSwitchChange(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                // The same fallback applies to the other-code flag: scanScope 8 switched off
                // becomes 0 and then 2, which turns the barcode switch on.
                DzPublicSetting.scanScope = ScanHelper.applyFlag(DzPublicSetting.scanScope, 8, isChecked);
                if (DzPublicSetting.scanScope == 0) {//不能同时都是0
                    ToastUtils.show(ResourceUtils.getString(R.string.scan_none_scope));
                    DzPublicSetting.scanScope = ScanHelper.bitOr(DzPublicSetting.scanScope, 2);
                    buildItems();
                }
            }
        };
        builder.addItem(item);

        // Closes the group with the scan_scope_tip text.
        builder.endGroupWith(ResourceUtils.getString(R.string.scan_scope_tip));

        setMenuItems(builder);
    }
}
