/*
 * Manages a printer picker screen: it lists the connected printer at the top and discovered
 * printers below it, grouped by signal level, and shows an empty-state message chosen from
 * permission and adapter checks when nothing was found. Three handlers are registered on
 * DzPrinterManager's mainEvents, searchEvents and bondingEvents. They turn connection changes,
 * discovery results and bonding progress into list rebuilds and updates to the discovery state
 * kept in discoveryState, pendingState and discoveryMode. A permission chain produces
 * currentAction, which decides what the bottom operation button does and when an automatic scan
 * starts. Tapping a printer starts a connection under a progress dialog, and a 10 s timer
 * disconnects if the connection never completes. A separate dialog sends a model and serial pair
 * to an HTTP endpoint for a genuineness check.
 */
package com.syrovia.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LocationUtil;
import com.syrovia.common.LooseBoolean;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.GenuineInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.NfcPrinter;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import network.RequestHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import printeritem.ConnectedDeviceItem;
import printeritem.DeviceItem;
import printeritem.SearchedDeviceItem;

public class PrinterActivity extends MenuListActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares it and the last startWithOptions call wins; it is passed to
     * each ConnectedDeviceItem built in rebuildPrinterMenu.
     */
    private static boolean genuineMode = false;

    private ImageView switcherImage;
    private LinearLayout tabBar;
    private TextView operationView;

    private TextView tipView; //提示view
    private AlertView currentAlert;

    /**
     * Private, so instances come only from startWithOptions, which hands the new object to
     * DzListViewActivity.start.
     */
    private PrinterActivity(DzActivity.ActivityListener activity) {
        super(activity);
    }

    /**
     * Listens on DzPrinterManager.mainEvents. Message 12 carries the old and new PrinterState
     * ordinals in arg1 and arg2. Messages 11, 12 and 13 all lead to one delayed list refresh.
     * Returning false leaves the message unconsumed, so the Handler's own handleMessage still
     * runs.
     */
    private final Handler stateHandler = HandlerUtils.createHandler(new Handler.Callback() {
        boolean scheduled = false;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // There is no break after the state-change call, so case 12 falls through into the
                // refresh scheduling shared with 11 and 13.
                case 12:
                    onPrinterStateChanged(PrinterState.fromOrdinal(msg.arg1), PrinterState.fromOrdinal(msg.arg2));
                case 11:
                case 13:
                    // The scheduled flag merges bursts. Three messages arriving within 100 ms post
                    // only one runnable, and that runnable reads the printer state as it is when
                    // it runs.
                    if (!scheduled) {
                        scheduled = true;
                        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no current printer, or while connecting or disconnected,
                                // refreshIdle runs; otherwise refreshConnected runs. Both rebuild
                                // the menu, and rebuildPrinterMenu reads the printer state again
                                // itself.
                                if (DzPrinterManager.getCurrentPrinter() == null) {
                                    refreshIdle();
                                } else if (DzPrinterManager.getPrinterState() == PrinterState.Connecting
                                        || DzPrinterManager.getPrinterState() == PrinterState.Disconnected) {
                                    refreshIdle();
                                } else {
                                    refreshConnected();
                                }
                                // The flag is cleared only after the refresh has run, so messages
                                // that arrive during the 100 ms wait are absorbed into this
                                // refresh.
                                scheduled = false;
                            }
                        }, 100);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 搜索界面刷新结果使用到的Handler。
     */
    private final Handler discoveryHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 81: {
                    // State 3 counts as active for isActiveScan and finishDiscovery, but not as
                    // scanning for isScanning and startDiscovery.
                    setDiscoveryState(3);
                    // 更新显示
                    if (operationView != null) {
                        operationView.setText(ResourceUtils.getString(R.string.dzp_printer_stop_discovery));
                    }
                    break;
                }
                case 83:
                    // Passes false because the engine has already ended the scan, so no cancel
                    // call is sent; the state moves to 4.
                    stopDiscovery(false);
                    break;
                case 82:
                    addPrinter((NfcPrinter.PrinterAddressWithRssi) msg.obj);
                    break;
                case 85:
                    removePrinter((NfcPrinter.PrinterAddressWithRssi) msg.obj);
                    break;
                case 84: {
                    Object progress = msg.obj;
                    if (progress instanceof IDzPrinter.GeneralProgress) {
                        switch ((IDzPrinter.GeneralProgress) progress) {
                            case Timeout: // 超时退出
                            case Failed: // 失败退出
                                stopDiscovery(false);
                                break;
                            case Cancelled:
                                // The timeout flag makes finishDiscovery use pendingState: a
                                // cancel inside the first 1000 ms of an automatic scan returns to
                                // idle (0); a later cancel leaves the scan stopped (4).
                                finishDiscovery(false, true);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Listens on bondingEvents. 92 arms the 10 s connection timer and 93 cancels it and dismisses
     * the progress dialog, so bonding decides the timeout for devices whose timer onOk did not
     * start.
     */
    private final Handler progressHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 92:
                    startStopTimer();
                    break;
                case 93:
                    cancelStopTimer();
                    refreshPrinterState();
                    break;
            }
            return true;
        }
    });

    /**
     * Runs when the 10 s timer fires. If the printer has not reached Connected or Connected2 by
     * then, the attempt is dropped with a disconnect, and the progress dialog is dismissed either
     * way.
     */
    private final Runnable stopDiscoveryTask = new Runnable() {
        @Override
        public void run() {
            if (DzPrinterManager.getPrinterState() != PrinterState.Connected && DzPrinterManager.getPrinterState() != PrinterState.Connected2) {
                PrinterUtils.getInstance().disconnect();
            }
            refreshPrinterState();
        }
    };

    private final DelayedTask stopDiscoveryTimer = new DelayedTask(stopDiscoveryTask);

    private void startStopTimer() {
        // 10000 ms from the connect attempt in onOk or from bonding message 92.
        stopDiscoveryTimer.schedule(10000);
    }

    private void cancelStopTimer() {
        stopDiscoveryTimer.cancel();
    }

    /**
     * Within 1000 ms of an automatic start pendingState stays 0, so a Cancelled progress in that
     * window returns discoveryState to 0 (idle) and a later scheduleDiscovery can start again.
     * After the window pendingState is 4, so a cancel leaves the scan stopped.
     */
    private final DelayedTask resetTimer = new DelayedTask(new Runnable() {
        @Override
        public void run() {
            pendingState = 4;
        }
    });

    /**
     * The delayed-start runnable posted on listView, kept so scheduleDiscovery and finishDiscovery
     * can remove it before it fires.
     */
    private Runnable pendingTask = null;

    /**
     * Starts an automatic scan only from idle (state 0). It moves to state 3 at once, so a second
     * call before the start returns early. Example: the permission result calls it with 50, so the
     * state goes 0 → 3 and startDiscovery(false) moves it to 1 about 50 ms later. A negative delay
     * starts the scan synchronously.
     */
    private void scheduleDiscovery(long delay) {
        if (!isIdle()) {
            return;
        }

        discoveryState = 3;
        resetTimer.cancel();
        // A fresh scheduling reopens the grace window: any pending switch to 4 is cancelled and a
        // cancel would again return to idle.
        pendingState = 0;

        // Removing the previous runnable keeps at most one delayed start queued.
        if (pendingTask != null && listView != null) {
            listView.removeCallbacks(pendingTask);
        }

        pendingTask = null;
        if (delay >= 0) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // The delayed start fires only if nothing changed the state meanwhile.
                    // finishDiscovery and a later scheduleDiscovery both remove the pending
                    // runnable as well.
                    if (discoveryState == 3) {
                        startDiscovery(false);
                    }
                }
            };
            // Without a list view no runnable is posted, and the state stays 3 until
            // finishDiscovery or a search message changes it.
            if (listView != null) {
                listView.postDelayed(pendingTask, delay);
            }
        } else {
            startDiscovery(false);
        }
    }

    //请求权限和打开蓝牙的最后状态
    private String currentAction;

    /**
     * 更新权限和功能状态
     */
    private void refreshPermissionStatus() {
        permissionChecker.checkPermissions(new PermissionResultListener() {
            @Override
            public void onResult(String action, String errorMsg) {
                onPermissionStatus(action);
            }
        });
    }

    /**
     * 获取权限和功能状态的执行结果
     *
     * @param action 最后一个执行的状态，有几种，分别为：
     *               HasPermission、Function_Bluetooth、Permission_Bluetooth、Permission_Bluetooth_Scan
     *               Function_Location、Permission_Location
     */
    private void onPermissionStatus(String action) {
        // The stored action decides what the next click on the operation button does.
        currentAction = action;

        // A running scan (state 1 or 2) is cancelled in the engine as soon as a check fails;
        // discoveryState itself changes only when the resulting search message arrives.
        if (!StringUtils.isEqual(action, "HasPermission") && isScanning()) {
            PrinterUtils.getInstance().cancel(131072);
        }

        String operatorStr = "";
        switch (action) {
            case "Function_Bluetooth":
                operatorStr = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case "Function_Location":
                operatorStr = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_function);
                break;
            case "Permission_Bluetooth":
                operatorStr = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case "Permission_Bluetooth_Scan":
                operatorStr = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case "Permission_Location":
                operatorStr = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_permission);
                break;
            case "HasPermission":
                // This call is a no-op unless the state is idle. Example: from state 0 it moves to
                // 3, so isActiveScan is true and the label reads "stop". After a finished scan the
                // state is 4, scheduling returns early and the label reads "search again".
                scheduleDiscovery(50);
                boolean isClickSearch = isActiveScan();
                if (isClickSearch) {
                    operatorStr = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                } else {
                    operatorStr = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                }
                break;
        }
        // Every action above yields a label, so the tab bar is hidden only for an action outside
        // these six. The menu is rebuilt only in the visible branch.
        if (!StringUtils.isEmpty(operatorStr)) {
            //展示权限和状态操作按钮
            tabBar.setVisibility(View.VISIBLE);
            operationView.setText(operatorStr);
            rebuildPrinterMenu();
        } else {
            //隐藏权限和状态操作按钮
            tabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Orders by shown name, then by MAC address for equal names; used by sortPrinters within each
     * signal bucket.
     */
    private final Comparator<NfcPrinter.PrinterAddressWithRssi> printerComparator = (o1, o2) -> compareDiscovered(o1, o2);

    /**
     * The state a Cancelled progress returns to: 0 for the first 1000 ms after an automatic start,
     * 4 afterwards or after any explicit stop.
     */
    private int pendingState = 0;

    /**
     * 最后发现的蓝牙设备记录
     */
    private final Map<String, NfcPrinter.PrinterAddressWithRssi> discoveredPrinters = new HashMap<>();

    // 搜索状态：0 空闲，1 自动搜索中，2 手动搜索中，3 准备搜索，4 已停止
    private int discoveryState = 0;

    private boolean isScanning() {
        return discoveryState == 1 || discoveryState == 2;
    }

    private boolean isActiveScan() {
        return discoveryState == 1 || discoveryState == 2 || discoveryState == 3;
    }

    private boolean isIdle() {
        return discoveryState == 0;
    }

    private boolean isDiscoveryFinished() {
        return discoveryState != 0 && discoveryState != 1 && discoveryState != 2 && discoveryState != 3;
    }

    // 搜索方式：0 未搜索，1 自动，2 手动
    private int discoveryMode = 0;

    /**
     * Refuses only while state is 1 or 2, so it can start from 0, 3 or 4. Old results are cleared
     * and the list rebuilt before the engine call, so entries from a previous scan never show
     * beside new ones.
     */
    private void startDiscovery(boolean fromUser) {
        if (isScanning()) {
            return;
        }

        discoveryMode = fromUser ? 2 : 1;
        discoveryState = fromUser ? 2 : 1;

        if (fromUser) {
            // 开始搜索提示放到用户主动搜索的地方
            ToastUtils.show(R.string.dzp_toast_discovery_started);
        }

        discoveredPrinters.clear();
        // 先更新一次打印机列表显示
        rebuildPrinterMenu();
        // 然后调用底层接口开始搜索打印机
        PrinterUtils.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);

        // Only automatic starts open the 1000 ms grace window. A manual start leaves pendingState
        // as it was, which after a stop is 4, so a cancel of a manual scan leaves it stopped.
        if (!fromUser) {
            pendingState = 0;
            resetTimer.schedule(1000);
        }
    }

    /**
     * stop=true also cancels the scan in the engine; false is used when the engine has already
     * reported the end.
     */
    private void stopDiscovery(boolean stop) {
        finishDiscovery(stop, false);
    }

    /**
     * Ignored unless the state is 1, 2 or 3. Example: an automatic scan cancelled 400 ms in gets
     * timeout=true and pendingState 0, returns to idle, and the closing permission refresh
     * schedules a new scan. Cancelled at 1500 ms, it lands on 4 and the button offers "search
     * again".
     */
    private void finishDiscovery(boolean stop, boolean timeout) {
        if (!isActiveScan()) {
            return;
        }

        // Drops a queued delayed start so a scan that is still only scheduled cannot begin after
        // being stopped.
        if (pendingTask != null && listView != null) {
            listView.removeCallbacks(pendingTask);
        }

        pendingTask = null;

        if (stop) {
            PrinterUtils.getInstance().cancel(131072);
        }
        discoveryMode = 0;
        discoveryState = timeout ? pendingState : 4;

        // Landing on 4 also cancels the grace timer and pins pendingState to 4, so a later cancel
        // cannot revive idle.
        if (discoveryState == 4) {
            resetTimer.cancel();
            pendingState = 4;
        }

        refreshPermissionStatus();
    }

    private static int compareDiscovered(NfcPrinter.PrinterAddressWithRssi lhs, NfcPrinter.PrinterAddressWithRssi rhs) {
        int result = StringUtils.compare(lhs.shownName, rhs.shownName);
        if (result == 0) {
            result = StringUtils.compare(lhs.macAddress, rhs.macAddress);
        }
        return result;
    }

    /**
     * Looks up the live scan record by normalized name and returns null if the device is not in
     * discoveredPrinters. The connected printer is removed from that map on every rebuild, so its
     * lookup returns null.
     */
    private Integer getRssi(final String deviceName) {
        NfcPrinter.PrinterAddressWithRssi pr = discoveredPrinters.get(StringUtils.normalizeName(deviceName));
        return pr == null ? null : pr.rssi;
    }

    private void setDiscoveryState(int state) {
        this.discoveryState = state;
    }

    /**
     * Null input and unknown names return early without rebuilding. Otherwise the entry is dropped
     * from both the display map and the scan map, then the list is rebuilt.
     */
    private void removePrinter(final NfcPrinter.PrinterAddressWithRssi addr) {
        if (addr == null) {
            return;
        }

        // Keys are normalized names, as addPrinter stores them.
        final String deviceName = StringUtils.normalizeName(addr.shownName);
        if (!discoveredPrinters.containsKey(deviceName)) {
            return;
        }

        // Iterating a snapshot lets the loop remove from the live map without a
        // ConcurrentModificationException; the loop stops at the first matching key.
        for (Map.Entry<String, NfcPrinter.PrinterAddressWithRssi> pr : new HashMap<String, NfcPrinter.PrinterAddressWithRssi>(discoveredPrinters).entrySet()) {
            final String key = pr.getKey();

            if (StringUtils.isEqual(key, deviceName)) {
                // 更新用户界面列表
                printerItems.remove(key);
                // 删除打印机的扫描记录
                discoveredPrinters.remove(key);

                break;
            }
        }

        rebuildPrinterMenu();
    }

    /**
     * Ignored if either state is null. Reaching Connected or Connected2 straight from Connecting
     * finishes the screen, so a successful pick closes it; a disconnect only stops the timer and
     * dismisses the dialog.
     */
    private void onPrinterStateChanged(IDzPrinter.PrinterState oldState, IDzPrinter.PrinterState newState) {
        if (oldState == null || newState == null) {
            return;
        }

        switch (newState) {
            case Connected:
            case Connected2:
                cancelStopTimer();
                refreshPrinterState();
                if (oldState == PrinterState.Connecting) {
                    activity.finish();
                }
                break;
            case Disconnected:
                cancelStopTimer();
                refreshPrinterState();
                break;
        }

        // A Connecting→Connected/Connected2 or Connected→Connected transition asks for a new
        // automatic scan in 100 ms; it only takes effect if the state is idle at that moment.
        switch (oldState) {
            case Connecting:
                switch (newState) {
                    case Connected:
                    case Connected2:
                        scheduleDiscovery(100);
                        break;
                }
                break;
            case Connected:
                if (newState == PrinterState.Connected) {
                    scheduleDiscovery(100);
                }
                break;
        }
    }

    /**
     * Pairs printer info with the list group it was shown in; updateBluetoothFlags reads the
     * address types from these records.
     */
    static class PrinterItem {
        final DzPrinterInfo info;
        final PrinterType printerType;

        PrinterItem(DzPrinterInfo info, PrinterType type) {
            this.info = info;
            this.printerType = type;
        }
    }

    /**
     * 刷新打印机列表
     */
    private void rebuildPrinterMenu() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        switch (DzPrinterManager.getPrinterState()) {
            case Connecting:
            case Disconnected:
                // 正在连接设备、或连接断开的时候，是不应该显示当前已连接的设备的
                connectedPrinter = null;
                break;
            default:
                // 不是正在连接设备、也不是连接断开的情况下，把已连接的设备的信息显示在列表最上面
                connectedPrinter = DzPrinterManager.getCurrentPrinter();
                break;
        }

        // 构建需要展示的菜单数据
        printerItems.clear();

        ItemsBuilder builder = new ItemsBuilder();
        if (connectedPrinter != null) {
            final String deviceName = StringUtils.normalizeName(connectedPrinter.mDeviceName);

            new PrinterDeviceItem(connectedPrinter);
            printerItems.put(deviceName, new PrinterItem(connectedPrinter, PrinterType.Connected));
            // Removing the connected printer from the scan map keeps it from also appearing in the
            // searched group.
            discoveredPrinters.remove(deviceName);
        }

        final List<SearchedDeviceItem> items = new LinkedList<SearchedDeviceItem>();
        List<NfcPrinter.PrinterAddressWithRssi> printers = sortPrinters(new ArrayList<NfcPrinter.PrinterAddressWithRssi>(discoveredPrinters.values()));

        for (final IDzPrinter.PrinterAddress addr : printers) {
            final DzPrinterInfo info = new DzPrinterInfo(addr);
            // Restores the last connect time saved for this MAC address, if any, onto the fresh
            // info built from the scan record.
            String history = findConnectTime(addr.macAddress);
            if (!StringUtils.isEmpty(history)) {
                info.mConnectTime = history;
            }
            final String deviceName = StringUtils.normalizeName(addr.shownName);
            new PrinterDeviceItem(info);
            // getSignal reads the scan map each time it is called, so a later rssi update shows
            // without building a new item.
            items.add(new SearchedDeviceItem(info) {
                @Override
                public Integer getSignal(DzPrinterInfo printer) {
                    return PrinterActivity.this.getRssi(printer.mDeviceName);
                }
            });
            printerItems.put(deviceName, new PrinterItem(info, PrinterType.Searched));
        }

        // The connected printer forms its own group: a blank spacer, the connected item, then
        // endGroup before the searched items.
        if (connectedPrinter != null) {
            builder.addBlankItem();

            builder.addItemInMode(new ConnectedDeviceItem(connectedPrinter, genuineMode) {
                @Override
                public void onDisconnectClick() {
                    // Rebuilds at once rather than waiting for the Disconnected event, so the item
                    // disappears on click.
                    PrinterUtils.getInstance().disconnect();
                    PrinterActivity.this.rebuildPrinterMenu();
                }

                @Override
                public void onDetailClick(DzPrinterInfo printer) {

                }
            }, ItemMode.Customize);

            builder.endGroup();
        }

        // When no printer was found, the first failing check picks the message. From API 31 the
        // order is the nearby-device permissions, the BLUETOOTH permission, then whether the
        // adapter is on; below API 31 it is adapter on, Bluetooth permissions, location service,
        // location permissions. The no-printer message appears only when nothing is connected.
        if (!DzArrays.isEmpty(items)) {
            for (SearchedDeviceItem item : items) {
                builder.addItemInMode(item, ItemMode.Customize);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH})) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else if (!BluetoothUtils.isBluetoothEnabled()) {
                    // The genuine-check tip shows only when that string resource parses as true
                    // through LooseBoolean.
                    if (LooseBoolean.parse(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng))) {
                        if (tipView != null) tipView.setVisibility(View.VISIBLE);
                    }
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    if (connectedPrinter == null) {
                        if (LooseBoolean.parse(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng))) {
                            if (tipView != null) tipView.setVisibility(View.VISIBLE);
                        }

                        builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    }
                }
            } else {
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else if (!LocationUtil.isLocationEnabled(activity)) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                } else {
                    if (connectedPrinter == null) {
                        if (LooseBoolean.parse(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng))) {
                            if (tipView != null) tipView.setVisibility(View.VISIBLE);
                        }

                        builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                    }
                }
            }
        }

        // The adapter gets its items before the list refreshes; the flag update runs last and its
        // changed result is not used here.
        menuView.setItems(builder);
        listView.refreshList();
        updateBluetoothFlags();
    }

    /**
     * Builds a bit set of the address types present and sets two static DeviceItem flags shared by
     * all items; it returns whether either flag changed. Example: a type 16 and a type 20 printer
     * give 0x03, bit count 2, so mixedTypes is true. Two type 16 printers give 0x01, so it is
     * false. Other types add no bit.
     */
    private boolean updateBluetoothFlags() {
        boolean updated = false;
        byte btFlags = 0;

        // 统计列表中打印机的地址类型
        for (PrinterItem item : printerItems.values()) {
            switch (item.info.mDeviceAddrType) {
                case 16:
                    btFlags |= 0x01;
                    break;
                case 20:
                    btFlags |= 0x02;
                    break;
                case 31:
                    btFlags |= 0x04;
                    break;
                case 240:
                    btFlags |= 0x40;
                    break;
            }
        }

        boolean oldv = DeviceItem.mixedTypes;
        DeviceItem.mixedTypes = BitUtils.bitCount(btFlags) >= 2;
        if (oldv != DeviceItem.mixedTypes) {
            updated = true;
        }

        oldv = DeviceItem.hasSignal;
        DeviceItem.hasSignal = false;

        // hasSignal becomes true when any listed printer's rssi maps to a scale of 0 or more, and
        // the loop stops at the first such printer.
        for (PrinterItem item : printerItems.values()) {
            if (NfcPrinter.PrinterAddressWithRssi.rssiToScale(getRssi(item.info.mDeviceName)) >= 0) {
                DeviceItem.hasSignal = true;
                break;
            }
        }

        if (oldv != DeviceItem.hasSignal) {
            updated = true;
        }

        return updated;
    }

    /**
     * Stops a running scan before connecting so the scan does not run during the connection. A
     * DzPrinterInfo argument is stamped with the current time, connected with the Manual cause and
     * shown under a progress dialog. Whether the 10 s timer starts at once depends on the connect
     * type.
     */
    @Override
    public void onOk(Activity act, Object arg) {
        super.onOk(act, arg);

        if (discoveryMode != 0) {
            stopDiscovery(true);
        }

        if (arg instanceof DzPrinterInfo) {
            final DzPrinterInfo info = (DzPrinterInfo) arg;
            info.setConnectTimeToNow();
            DzPrinterManager.connect(info, DzPrinterManager.DzConnectCause.Manual);

            ProgressDialogs.getInstance().showWithOptions(activity, ResourceUtils.getString(R.string.dzp_printer_state_connecting), false);
            int type = info.mConnectType;
            // Type 20 always starts the timer. Type 16 starts it only when already bonded. Type 31
            // starts it when bonded or when auto-bonding is on. Otherwise the timer waits for
            // bonding message 92.
            if (type == 20) {
                startStopTimer();
            } else if (type == 16) {
                if (BluetoothUtils.getBondState(info.mDeviceAddress) == BluetoothDevice.BOND_BONDED)
                    startStopTimer();
            } else if (type == 31) {
                if (BluetoothUtils.getBondState(info.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                    startStopTimer();
                } else if (PrinterUtils.isAutoBonding()) {
                    startStopTimer();
                }
            }
        }
    }

    /**
     * Builds the extra views, then the adapter and the first list, then registers the three
     * handlers. It finishes by running the permission chain, which may schedule the first
     * automatic scan.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onPostCreate2(DzActivity act, Bundle icicle) {
        // 初始化权限和功能状态的操作按钮相关
        LayoutInflater inflater = LayoutInflater.from(activity);
        //个打印机状态提示信息
        View printerState = inflater.inflate(R.layout.tabbar_printer, null);
        tabBar = printerState.findViewById(R.id.tabLayout);
        LinearLayout listviewLayout = activity.getTitleBarView().findViewById(R.id.listviewLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // 40 dp converted to pixels: at density 3.0 the bottom margin is 120 px.
        lp.setMargins(0, 0, 0, (int) (ViewUtils.getDensity(activity) * 40));
        listviewLayout.addView(tabBar, lp);

        //蓝牙类型切换的布局
        View swichView = inflater.inflate(R.layout.option_bluetooth_switcher, null);
        RelativeLayout switcherView = swichView.findViewById(R.id.bluetooth_switcher_view);
        FrameLayout titleMain = (FrameLayout) activity.getTitleBarView().findViewById(R.id.title_main);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.RIGHT;
        titleMain.addView(switcherView, lp1);

        switcherImage = switcherView.findViewById(R.id.img_switcher);
        updateSwitcherIcon();
        LinearLayout llSwichImage = switcherView.findViewById(R.id.ll_switcher_layout);
        // Toggles the connection type. Disconnects and rebuilds first, then writes the opposite
        // value: with the switch on it writes 1, so saveConnectType sets bluetoothSwitchOn false,
        // and vice versa. The icon changes only if the write succeeded.
        llSwichImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterUtils.getInstance().disconnect();
                rebuildPrinterMenu();

                int type = PrinterUtils.bluetoothSwitchOn ? 1 : 0;
                if (saveConnectType(type)) updateSwitcherIcon();
            }
        });

        // The tip sits inside the tab bar, so it is visible only while rebuildPrinterMenu shows it
        // and the tab bar itself is shown.
        tipView = tabBar.findViewById(R.id.view_tip_content);
        tipView.setText(ResourceUtils.getString(R.string.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出输入界面
                showGenuineInputDialog();
            }
        });

        //开始搜索 正在搜索 搜索完成，重新搜索
        operationView = tabBar.findViewById(R.id.operation);
        // For the settings actions it opens the matching screen and reruns the permission chain
        // when that screen returns. For "HasPermission" it toggles the scan: an active scan,
        // including state 3, is stopped with an engine cancel, and otherwise a manual scan starts.
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentAction) {
                    case "Function_Bluetooth":
                        Intent bluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        activity.startActivityWithCallback(bluetooth, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int reqCode, int resCode, Intent data) {
                                refreshPermissionStatus();
                            }
                        });
                        break;
                    case "Permission_Bluetooth":
                    case "Permission_Bluetooth_Scan":
                        PermissionUtils.openAppSettings(activity, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int reqCode, int resCode, Intent data) {
                                refreshPermissionStatus();
                            }
                        });
                        break;
                    case "Function_Location":
                        Intent location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityWithCallback(location, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int reqCode, int resCode, Intent data) {
                                refreshPermissionStatus();
                            }
                        });
                        break;
                    case "Permission_Location":
                        PermissionUtils.openAppSettings(activity, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int reqCode, int resCode, Intent data) {
                                refreshPermissionStatus();
                            }
                        });
                        break;
                    case "HasPermission":
                        if (isActiveScan()) {
                            // finishDiscovery reruns the permission check, which sets the label
                            // again; the setText below updates it right away.
                            stopDiscovery(true);
                            String searchAgain = DzConfig.getString(R.string.DzCommon_printer_btn_search_again);
                            operationView.setText(searchAgain);
                        } else {
                            startDiscovery(true);
                            String stopDiscovery = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                            operationView.setText(stopDiscovery);
                        }
                        break;
                }
            }
        });

        activity.setTitle("");

        // 初始化列表，以及菜单列表的显示
        listView.setOnItemClickListener(this);
        // menuView must be assigned before rebuildPrinterMenu, which calls menuView.setItems.
        setMenuAdapter(menuView = new MenuAdapter());
        rebuildPrinterMenu();
        // Registered after the first rebuild; onDestroy2 removes all three handlers.
        DzPrinterManager.mainEvents.addHandler(stateHandler);
        DzPrinterManager.searchEvents.addHandler(discoveryHandler);
        DzPrinterManager.bondingEvents.addHandler(progressHandler);

        // 检查权限和功能状态是否都正常
        if (permissionChecker == null) {
            permissionChecker = new PermissionChecker2();
        }
        refreshPermissionStatus();
    }

    private MenuAdapter menuView;
    /**
     * Rebuilt from empty on each rebuildPrinterMenu and keyed by normalized name; removePrinter
     * deletes from it directly.
     */
    private final Map<String, PrinterItem> printerItems = new HashMap<String, PrinterItem>();
    /**
     * Null while connecting or disconnected; otherwise the manager's current printer, read on each
     * rebuild.
     */
    private DzPrinterInfo connectedPrinter = null;
    private PermissionChecker2 permissionChecker;

    private void refreshIdle() {
        rebuildPrinterMenu();
    }

    private void refreshConnected() {
        rebuildPrinterMenu();
    }

    /**
     * Only dismisses the shared progress dialog; the list itself is refreshed through the state
     * handler.
     */
    private void refreshPrinterState() {
        ProgressDialogs.getInstance().dismiss();
    }

    /**
     * Handlers come off first, so no search or state message changes state during teardown. The
     * grace timer is cancelled and a scan begun through startDiscovery is cancelled in the engine.
     * Both states are then forced to 0 whatever finishDiscovery left.
     */
    @Override
    public void onDestroy2(DzActivity act) {
        DzPrinterManager.mainEvents.removeHandler(stateHandler);
        DzPrinterManager.searchEvents.removeHandler(discoveryHandler);
        DzPrinterManager.bondingEvents.removeHandler(progressHandler);

        resetTimer.cancel();
        if (discoveryMode != 0) {
            stopDiscovery(true);
        }

        discoveryState = pendingState = 0;

        super.onDestroy2(act);
    }

    /**
     * Stops any active scan with an engine cancel. If that leaves the state at 4 it is reset to
     * idle, so the permission refresh after the screen returns can start an automatic scan again.
     * Example: state 1 → stop → 4 → reset to 0.
     */
    @Override
    protected void onStop2() {
        stopDiscovery(true);
        if (isDiscoveryFinished()) {
            resetTimer.cancel();
            discoveryState = pendingState = 0;
        }

        super.onStop2();
    }

    /**
     * Non-WiFi results are retyped as dual, BLE or SPP by device type looked up from the shown
     * name; any other type is dropped without updating the list. Each accepted result replaces the
     * map entry and rebuilds the whole list.
     */
    private void addPrinter(NfcPrinter.PrinterAddressWithRssi printer) {
        if (printer == null) {
            return;
        }

        final String deviceName = StringUtils.normalizeName(printer.shownName);

        NfcPrinter.PrinterAddressWithRssi sr = printer;
        if (printer.addressType != IDzPrinter.AddressType.WiFi) {
            switch (BluetoothUtils.getDeviceType(sr.shownName)) {
                case Dual:
                    sr = new NfcPrinter.PrinterAddressWithRssi(printer, IDzPrinter.AddressType.DUAL);
                    break;
                case BLE:
                    sr = new NfcPrinter.PrinterAddressWithRssi(printer, IDzPrinter.AddressType.BLE);
                    break;
                case LSPP:
                case SPP:
                    sr = new NfcPrinter.PrinterAddressWithRssi(printer, IDzPrinter.AddressType.SPP);
                    break;
                default:
                    // 其他不支持的类型不显示到用户界面上去
                    return;
            }
        }

        if (discoveredPrinters.containsKey(deviceName)) {
            NfcPrinter.PrinterAddressWithRssi pr = discoveredPrinters.get(deviceName);

            // A BLE sighting never replaces a stored dual or SPP record. The stored record is kept
            // with the new rssi, or with its previous rssi when the new reading is null.
            if (sr.addressType == IDzPrinter.AddressType.BLE && pr != null && pr.addressType != IDzPrinter.AddressType.BLE) {
                Integer rssi = printer.rssi == null ? getRssi(sr.shownName) : printer.rssi;
                sr = new NfcPrinter.PrinterAddressWithRssi(pr, rssi);
            }
        }

        discoveredPrinters.put(deviceName, sr);
        rebuildPrinterMenu();
    }

    /**
     * Only searched items react; the connected item has its own buttons. onOk runs 50 ms later on
     * the list view's queue, not inside the click callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MenuItem2 item = MenuItem2.getData(view);
        if (item instanceof SearchedDeviceItem) {
            final DzPrinterInfo info = ((SearchedDeviceItem) item).printerInfo;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOk(activity, info);
                }
            }, 50);
        }
    }

    /**
     * Groups printers by signal level and emits levels 3, 2 and 1 in that order, each sorted by
     * name then MAC. A printer with any other level, null included, is left out of the result and
     * so not shown. Example: A=3, B=1, C=3, D=0 gives A, C, B.
     */
    private List<NfcPrinter.PrinterAddressWithRssi> sortPrinters(List<NfcPrinter.PrinterAddressWithRssi> printers) {
        List<NfcPrinter.PrinterAddressWithRssi> sortList = new LinkedList<>();
        if (DzArrays.isEmpty(printers)) return sortList;

        Map<Integer, List<NfcPrinter.PrinterAddressWithRssi>> sortMap = new HashMap<>();
        List<NfcPrinter.PrinterAddressWithRssi> sortItems;

        for (NfcPrinter.PrinterAddressWithRssi pr : printers) {
            Integer rssi = pr.getSignalLevel();

            if (sortMap.containsKey(rssi)) {
                sortItems = sortMap.get(rssi);
                if (DzArrays.isEmpty(sortItems)) {
                    sortItems = new ArrayList<>();
                }
                sortItems.add(pr);
            } else {
                sortItems = new ArrayList<>();
                sortItems.add(pr);
                sortMap.put(rssi, sortItems);
            }
        }

        if (sortMap.containsKey(3)) {
            sortItems = sortMap.get(3);
            if (sortItems != null) {
                Collections.sort(sortItems, printerComparator);
                sortList.addAll(sortItems);
            }
        }

        if (sortMap.containsKey(2)) {
            sortItems = sortMap.get(2);
            if (sortItems != null) {
                Collections.sort(sortItems, printerComparator);
                sortList.addAll(sortItems);
            }
        }

        if (sortMap.containsKey(1)) {
            sortItems = sortMap.get(1);
            if (sortItems != null) {
                Collections.sort(sortItems, printerComparator);
                sortList.addAll(sortItems);
            }
        }

        return sortList;
    }

    /**
     * A device item whose signal is read from the live scan map by device name, the same lookup
     * SearchedDeviceItem uses.
     */
    protected class PrinterDeviceItem extends DeviceItem {

        PrinterDeviceItem(DzPrinterInfo printer) {
            this(printer, false);
        }

        PrinterDeviceItem(DzPrinterInfo printer, boolean isOld) {
            super(printer, isOld);
        }

        @Override
        protected Integer getSignal() {
            return PrinterActivity.this.getRssi(printerInfo.mDeviceName);
        }
    }

    /**
     * Only Connected and Searched are assigned in this class.
     */
    enum PrinterType {
        Connected, // 当前已连接的设备
        History, // 历史连接记录
        Bonded, // 系统已配对的设备
        Searched, // 搜索到的打印机设备
    }

    public interface PrinterSelectListener {
    }

    /**
     * Opens the picker without the genuine flag.
     */
    public static void start(Context act, DzActivity.ActivityListener l) {
        startWithOptions(act, false, null, l);
    }

    /**
     * genuineMode is set before the instance is built, so the first list rebuild already uses it.
     */
    public static void startWithOptions(Context act, boolean genuine, PrinterSelectListener listener, DzActivity.ActivityListener l) {
        genuineMode = genuine;
        DzListViewActivity.start(act, new PrinterActivity(l));
    }

    /**
     * Sends a GET with the combined model-serial as "sno" to the configured URL, using a
     * one-thread queue that is stopped in onFinish. Only an HTTP 200 body with a "statusCode" key
     * gets an answer: a null "resultInfo" alerts a wrong printer, otherwise a genuine one. The
     * input dialog is dismissed first.
     */
    private void queryGenuineInfo(String xinghao) { //xinghao-sno
        Map<String, String> params = new HashMap<>();
        params.put("sno", xinghao);
        try {
            String api = DzConfig.getString(R.string.genuine_check_url, "https://genuine-check.example:3643/api/pinfo");
            Request<String> request = NoHttp.createStringRequest(api, RequestMethod.GET);
            RequestHelper.prepareRequest(request, true);
            if (params.size() > 0) request.add(params);
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            RequestQueue queue = NoHttp.newRequestQueue(1);
            queue.add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (response != null && response.responseCode() == 200) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response.get());
                            // A body without "statusCode" returns silently and leaves the input
                            // dialog open.
                            if (jsonObject == null || !jsonObject.containsKey("statusCode")) return;
                            GenuineInfo result = jsonObject.getObject("resultInfo", GenuineInfo.class);
                            if (result == null) {
                                if (currentAlert != null && currentAlert.isShowing()) currentAlert.dismiss();
                                new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_wrong_printer), ResourceUtils.getString(R.string.str_close), null, null, activity, AlertView.Style.Alert, null).show();
                            } else {
                                if (currentAlert != null && currentAlert.isShowing()) currentAlert.dismiss();
                                new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_right_printer), ResourceUtils.getString(R.string.str_close), null, null, activity, AlertView.Style.Alert, null).show();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // A failed request only closes the input dialog; nothing else is shown.
                    if (currentAlert != null && currentAlert.isShowing()) currentAlert.dismiss();
                }

                @Override
                public void onFinish(int what) {
                    queue.stop();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are required and each missing one gets its own toast. They are joined as
     * model-serial: "P1" and "123" give "P1-123". The combined name must match the legacy or the
     * supported names list before the network query runs. currentAlert is set by
     * showGenuineInputDialog before this runs.
     */
    private void verifyGenuinePrinter(String xinghao, String sno) {
        if (StringUtils.isEmpty(xinghao)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao_null));
            return;
        }

        if (StringUtils.isEmpty(sno)) {
            ToastUtils.show(ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno_null));
            return;
        }

        String legacyNames = ResourceUtils.getString(R.string.DzPrinter_legacy_printer_names);
        String supportNames = ResourceUtils.getString(R.string.DzPrinter_support_printer_names);
        String typeName = xinghao + "-" + sno;
        boolean supported = BluetoothUtils.nameMatches(typeName, legacyNames) || BluetoothUtils.nameMatches(typeName, supportNames);
        if (!supported) {
            if (currentAlert.isShowing()) currentAlert.dismiss();
            new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_no_support_printer), ResourceUtils.getString(R.string.str_close), null, null, activity, AlertView.Style.Alert, null).show();
        } else {
            queryGenuineInfo(typeName);
        }
    }

    /**
     * Any button position other than -1 triggers verification. The model input is trimmed and a
     * double dash "——" is replaced by "-", so "P1——X" becomes "P1-X". currentAlert keeps the
     * dialog so the verify and response paths can dismiss it.
     */
    private void showGenuineInputDialog() {
        final EditText modelInput = new EditText(activity);
        ViewUtils.setupSingleLineEdit(modelInput, ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao), null, false);

        final EditText snInput = new EditText(activity);
        ViewUtils.setupSingleLineEdit(snInput, ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno), null, false);

        currentAlert = new AlertView(ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_title), ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_message)
                , ResourceUtils.getString(R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, activity, AlertView.Style.Alert, new alertview.OnItemClickListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onItemClick(Object o, int position) {
                if (position != -1) {
                    String xinghaoString = StringUtils.trim(modelInput.getText().toString());
                    if (!StringUtils.isEmpty(xinghaoString) && xinghaoString.contains("——"))
                        xinghaoString = xinghaoString.replace("——", "-");
                    String snString = StringUtils.trim(snInput.getText().toString());
                    verifyGenuinePrinter(xinghaoString, snString);
                }
            }
        });

        currentAlert.addExtView(modelInput);
        currentAlert.addExtView(snInput);
        currentAlert.show();
    }

    /**
     * 更新图标
     */
    private void updateSwitcherIcon() {
        // The image exists only after onPostCreate2, so earlier calls do nothing.
        if (switcherImage == null) return;
        if (PrinterUtils.bluetoothSwitchOn) {
            switcherImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_on));
        } else {
            switcherImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_off));
        }
    }

    /**
     * 获取权限状态
     */
    public class PermissionChecker2 {
        /**
         * 检查权限和功能是否都打开了
         *
         * @param listener 结果回调
         */
        void checkPermissions(PermissionResultListener listener) {
            requestPermissionChain(new PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onResult("HasPermission", null);
                    }
                }

                @Override
                public void onPermissionFailed(String action, String errorMsg) {
                    if (listener != null) {
                        listener.onResult(action, errorMsg);
                    }
                }
            });
        }

        /**
         * 链式请求权限和功能状态
         *
         * @param callback 结果回调
         */
        void requestPermissionChain(PermissionCallback callback) {
            // 根据系统版本分开处理
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                PrivacyPermissions.requestNearbyDevicePermission(activity, new PrivacyPermissions.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        PrivacyPermissions.requestBluetoothPermission(activity, new PrivacyPermissions.PermissionCallback() {
                            @Override
                            public void onSuccess() {
                                PrivacyPermissions.checkBluetooth(new PrivacyPermissions.PermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        PrivacyPermissions.checkLocationEnabled(activity, new PrivacyPermissions.PermissionCallback() {
                                            @Override
                                            public void onSuccess() {
                                                callback.onSuccess();
                                            }

                                            @Override
                                            public void onFailed(String msg) {
                                                if (callback != null) {
                                                    callback.onPermissionFailed("Function_Location", msg);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        if (callback != null) {
                                            callback.onPermissionFailed("Function_Bluetooth", msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                if (callback != null) {
                                    callback.onPermissionFailed("Permission_Bluetooth", msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (callback != null) {
                            callback.onPermissionFailed("Permission_Bluetooth_Scan", msg);
                        }
                    }
                });
            } else {
                PrivacyPermissions.checkBluetooth(new PrivacyPermissions.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        PrivacyPermissions.requestBluetoothPermission(activity, new PrivacyPermissions.PermissionCallback() {
                            @Override
                            public void onSuccess() {
                                PrivacyPermissions.checkLocationEnabled(activity, new PrivacyPermissions.PermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        PrivacyPermissions.requestLocationPermissionForSearch(activity, new PrivacyPermissions.PermissionCallback() {
                                            @Override
                                            public void onSuccess() {
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }

                                            @Override
                                            public void onFailed(String msg) {
                                                if (callback != null) {
                                                    callback.onPermissionFailed("Permission_Location", msg);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        if (callback != null) {
                                            callback.onPermissionFailed("Function_Location", msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                if (callback != null) {
                                    callback.onPermissionFailed("Permission_Bluetooth", msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (callback != null) {
                            callback.onPermissionFailed("Function_Bluetooth", msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * action is "HasPermission" or the failing step's action name; errorMsg is null on success.
     */
    public interface PermissionResultListener {
        /**
         * 権限やBT機能をリクエストした結果
         *
         * @param action   アクションを表しています
         * @param errorMsg 失敗したら、エラー情報が出てきます
         */
        void onResult(String action, String errorMsg);
    }

    /**
     * Either onPermissionFailed with the action of the failing step or onSuccess is called, once
     * per chain run.
     */
    public interface PermissionCallback {
        void onPermissionFailed(String action, String errorMsg);

        void onSuccess();
    }

    /**
     * Writes the value as text to BluetoothConnectType.bin under the app's external files
     * directory. Only a successful write sets bluetoothSwitchOn, true for 0 and false otherwise.
     * It returns false when the directory or the write fails, and requireNonNull throws if no
     * external files directory is returned.
     */
    private boolean saveConnectType(int value) {
        boolean isSuccess = false;
        String dirName1 = ResourceUtils.getString(R.string.DzCommon_app_path), dirName2 = "BluetoothType", fileName = "BluetoothConnectType.bin";
        File dir1 = activity.getExternalFilesDir(dirName1);
        String dirPath1 = FileUtils.appendSeparator(Objects.requireNonNull(dir1).getAbsolutePath());
        String dirPath2 = dirPath1 + dirName2;
        if (FileUtils.createDirectory(dirPath2)) {
            String filePath = FileUtils.appendSeparator(dirPath2) + fileName;
            if (FileUtils.writeText(filePath, String.valueOf(value))) {
                isSuccess = true;

                PrinterUtils.bluetoothSwitchOn = (value == 0);
            }
        }
        return isSuccess;
    }

    /**
     * 获取链接的时间
     */
    private String findConnectTime(String address) {

        String connectTime = null;
        if (StringUtils.isEmpty(address)) {
            return connectTime;
        }
        List<DzPrinterInfo> printerList = DzPrinterInfo.getAllPrinterInfos();
        if (printerList == null) return connectTime;
        for (DzPrinterInfo info : printerList) {
            if (info == null) continue;
            if (StringUtils.isEqual(address, info.mDeviceAddress)) {
                connectTime = info.mConnectTime;
                break;
            }
        }
        return connectTime;
    }

}
