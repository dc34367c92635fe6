/*
 * Keeps one selected printer and its connection state in static fields, and turns printer events
 * into messages on six HandlerHelper channels. start() clears the channels, loads the saved
 * printers and registers one listener with PrinterUtils. That listener maps state, print, search,
 * bonding, adapter and task callbacks to channel messages and toasts, and copies connect-step
 * parameters into the current DzPrinterInfo through updateInfo. connect() and init() choose the
 * address and call PrinterUtils. setPrinterAndState and setPrinterState are the synchronized paths
 * that change currentPrinter and printerState, show toasts and send events 11, 12, 13 and 14 on
 * mainEvents, which MainEventCallback uses to save the connected printer.
 */
package com.syrovia.manager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLog;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.PermissionUtils.PermissionCallback;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrintJob;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.PrinterHelper;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.printer.NfcPrinter;
import com.syrovia.printer.NfcPrinter.PrinterParam;
import com.syrovia.view.CmActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import resources.StringRes;

/**
 * 管理当前连接的打印机
 */

public abstract class DzPrinterManager {
    public static final DzLog log = DzLog.getLogger("DzPrinterManager");
    protected static Handler mHandler;
    /* 设备信息通道消息 */
    public static final HandlerHelper mainEvents = new HandlerHelper();
    /* 标签打印通道消息 */
    public static final HandlerHelper printEvents = new HandlerHelper();
    /* 打印机信息通道消息 */
    public static final HandlerHelper infoEvents = new HandlerHelper();
    /* 数据上传通道消息 */
    public static final HandlerHelper dataProgressEvents = new HandlerHelper();
    /* 打印机搜索通道消息 */
    public static final HandlerHelper searchEvents = new HandlerHelper();
    /* 打印机系统蓝牙配对通道消息 */
    public static final HandlerHelper bondingEvents = new HandlerHelper();
    /**
     * Keyed by shownName, this holds the last reported address and RSSI of each bonded printer
     * seen while searching. It is cleared when a search starts, and an entry is dropped on its
     * search timeout or when the current printer with that name disconnects.
     */
    private static Map<String, NfcPrinter.PrinterAddressWithRssi> printerCache = new HashMap<>();
    /**
     * RSSI difference that cachePrinter must exceed before it reports a known printer again. It is
     * public and mutable, so a change takes effect on the next search result.
     */
    public static int threshold = 15;

    /**
     * Only Auto changes behaviour in the shown code: setPrinterState does not show the
     * failed-connect toast when the cause is Auto.
     */
    public enum DzConnectCause {
        Auto, /* 自动连接 */
        Manual, /* 手动连接 */
        Refresh, /* 刷新连接 */
    }

    /**
     * currentPrinter and printerState are changed only under the class lock, either in static
     * synchronized methods or in synchronized (DzPrinterManager.class) blocks. getPrinterState
     * reports Disconnected whenever currentPrinter is null, whatever printerState holds.
     */
    static DzPrinterInfo currentPrinter = null; /* 当前用户选中的打印机 */
    static IDzPrinter.PrinterState printerState = IDzPrinter.PrinterState.Disconnected; /* 当前用户选中打印机的连接状态 */
    /**
     * Every connect() call sets this, including a disconnect with a null printer. It stays in
     * force for all later state changes until the next connect().
     */
    static DzConnectCause connectCause = DzConnectCause.Manual; /* 当前连接打印机的起因 */

    // 生成提示信息
    static String buildStateMessage(int stringId, Object arg2) {
        // The device name is appended only when arg2 is a PrinterAddress or a DzPrinterInfo with a
        // non-empty name. For null or any other type, only the resource text is returned. Example:
        // the bonded text with a printer shown as P1 becomes that text, then a newline, then P1.
        String message = ResourceUtils.getString(stringId);
        String deviceName = null;
        if (arg2 instanceof IDzPrinter.PrinterAddress)
            deviceName = ((IDzPrinter.PrinterAddress) arg2).shownName;
        else if (arg2 instanceof DzPrinterInfo)
            deviceName = ((DzPrinterInfo) arg2).getShownName();
        if (!TextUtils.isEmpty(deviceName))
            message += ("\n" + deviceName);
        return message;
    }

    // 更新打印机的连接信息
    static boolean updateInfo(PrinterParam source, DzPrinterInfo target) {
        // Each field below is copied only when it differs from the target: strings are compared
        // with StringUtils.isEqual and primitives with !=. The result is true if any copy
        // happened, and onConnectStep uses it to decide whether to send event 13.
        boolean changed = false;

        if (target.mDeviceType != source.deviceType) {
            target.mDeviceType = source.deviceType;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mDeviceName, source.deviceName)) {
            target.mDeviceName = source.deviceName;
            changed = true;
        }

        // 只有地址类型一致时才更新地址
        if (!TextUtils.isEmpty(source.deviceAddress) && source.deviceAddrType != 0 && (//
                target.mDeviceAddrType == 0 || //
                        PrinterParam.maskDeviceType(target.mDeviceAddrType) == PrinterParam.maskDeviceType(source.deviceAddrType))) {
            // Reached only when the source address is non-empty, its address type is non-zero, and
            // the target type is 0 or has the same maskDeviceType. Otherwise the target keeps both
            // its old address and its old address type.
            if (!StringUtils.isEqual(target.mDeviceAddress, source.deviceAddress)) {
                target.mDeviceAddress = source.deviceAddress;
                changed = true;
            }

            if (target.mDeviceAddrType != source.deviceAddrType) {
                target.mDeviceAddrType = source.deviceAddrType;
                changed = true;
            }
        }

        if (!StringUtils.isEqual(target.mSoftwareVersion, source.softwareVersion)) {
            target.mSoftwareVersion = source.softwareVersion;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mHardwareVersion, source.deviceVersion)) {
            target.mHardwareVersion = source.deviceVersion;
            changed = true;
        }

        if (target.mPrinterDPI != source.printerDPI) {
            target.mPrinterDPI = source.printerDPI;
            changed = true;
        }

        if (target.mPrintWidth != source.printerWidth) {
            target.mPrintWidth = source.printerWidth;
            changed = true;
        }

        if (target.mPaperWidth != source.minSpeed) {
            target.mPaperWidth = source.minSpeed;
            changed = true;
        }

        if (target.mPrinterLocateArea != source.maxSpeed) {
            target.mPrinterLocateArea = source.maxSpeed;
            changed = true;
        }

        // Gap types are stored in string form, so the comparison is between the stored string and
        // the newly built one.
        String gapTypes = StringUtils.intArrayToString(source.supportedGapTypes);
        if (!StringUtils.isEqual(target.mSupportedGapTypes, gapTypes)) {
            target.mSupportedGapTypes = gapTypes;
            changed = true;
        }

        // Null names pass through StringUtils.nonNull before the comparison, so the stored value
        // is what nonNull returns rather than null.
        String nonNullSeriesName = StringUtils.nonNull(source.seriesName);
        if (!StringUtils.isEqual(target.mSeriesName, nonNullSeriesName)) {
            target.mSeriesName = nonNullSeriesName;
            changed = true;
        }

        String nonNullDevIntName = StringUtils.nonNull(source.devIntName);
        if (!StringUtils.isEqual(target.mDevIntName, nonNullDevIntName)) {
            target.mDevIntName = nonNullDevIntName;
            changed = true;
        }

        if (target.mPeripheralFlags != source.peripheralFlags) {
            target.mPeripheralFlags = source.peripheralFlags;
            changed = true;
        }

        if (target.mHardwareFlags != source.hardwareFlags) {
            target.mHardwareFlags = source.hardwareFlags;
            changed = true;
        }

        if (target.mSoftwareFlags != source.softwareFlags) {
            target.mSoftwareFlags = source.softwareFlags;
            changed = true;
        }

        if (target.motorMode != source.motorMode) {
            target.motorMode = source.motorMode;
            changed = true;
        }

        if (!StringUtils.isEqual(target.manufacturer, source.manufacturer)) {
            target.manufacturer = source.manufacturer;
            changed = true;
        }

        if (target.mAutoOutPage != source.isRibbonSensorEnabled) {
            target.mAutoOutPage = source.isRibbonSensorEnabled;
            changed = true;
        }

        if (target.mPrintDarkness != source.printDarkness) {
            target.mPrintDarkness = source.printDarkness;
            changed = true;
        }

        if (target.mPrintSpeed != source.printSpeed) {
            target.mPrintSpeed = source.printSpeed;
            changed = true;
        }

        if (target.mGapType != source.gapType) {
            target.mGapType = source.gapType;
            changed = true;
        }

        if (target.mGapLength != source.gapLength) {
            target.mGapLength = source.gapLength;
            changed = true;
        }

        if (target.mOpenHintVoice != source.isLabelSensorEnabled) {
            target.mOpenHintVoice = source.isLabelSensorEnabled;
            changed = true;
        }

        if (target.mPrinterHeadtemp != source.printWidthMm) {
            target.mPrinterHeadtemp = source.printWidthMm;
            changed = true;
        }

        if (target.mBatteryVoltage != source.printHeightMm) {
            target.mBatteryVoltage = source.printHeightMm;
            changed = true;
        }

        if (target.mAutoPowerOffMins != source.autoPowerOffMins) {
            target.mAutoPowerOffMins = source.autoPowerOffMins;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mManuShipTime, source.productModel)) {
            target.mManuShipTime = source.productModel;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mMcuId, source.hardwareModel)) {
            target.mMcuId = source.hardwareModel;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mStackHead, source.firmwareVersion)) {
            target.mStackHead = source.firmwareVersion;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mStackTail, source.buildDate)) {
            target.mStackTail = source.buildDate;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mHeapHead, source.bootloaderVersion)) {
            target.mHeapHead = source.bootloaderVersion;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mHeapTail, source.customerCode)) {
            target.mHeapTail = source.customerCode;
            changed = true;
        }

        if (target.mMaxStack != source.cutterMode) {
            target.mMaxStack = source.cutterMode;
            changed = true;
        }

        if (target.mHeapUnused != source.cutterCount) {
            target.mHeapUnused = source.cutterCount;
            changed = true;
        }

        if (target.mHeapMinUnused != source.peelerMode) {
            target.mHeapMinUnused = source.peelerMode;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mDebug1, source.productCode)) {
            target.mDebug1 = source.productCode;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mDebug2, source.bluetoothName)) {
            target.mDebug2 = source.bluetoothName;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mDebug3, source.serialNumber)) {
            target.mDebug3 = source.serialNumber;
            changed = true;
        }

        if (!StringUtils.isEqual(target.mDebug4, source.wifiName)) {
            target.mDebug4 = source.wifiName;
            changed = true;
        }

        if (target.mWorkLines != source.memorySize) {
            target.mWorkLines = source.memorySize;
            changed = true;
        }

        if (target.mPrintLines != source.flashSize) {
            target.mPrintLines = source.flashSize;
            changed = true;
        }

        if (target.mNullLines != source.rotationMode) {
            target.mNullLines = source.rotationMode;
            changed = true;
        }

        if (target.mPrintPages != source.labelDensity) {
            target.mPrintPages = source.labelDensity;
            changed = true;
        }

        // A sensorType is taken only when it is one of the listed values (30, 31, 33 to 41, 50 or
        // 0). Any other value leaves mPrinterStatus as it was and does not count as a change.
        if (target.mPrinterStatus != source.sensorType && ( //
                source.sensorType == 30 || //
                        source.sensorType == 31 || //
                        source.sensorType == 33 || //
                        source.sensorType == 34 || //
                        source.sensorType == 35 || //
                        source.sensorType == 36 || //
                        source.sensorType == 37 || //
                        source.sensorType == 38 || //
                        source.sensorType == 39 || //
                        source.sensorType == 40 || //
                        source.sensorType == 41 || //
                        source.sensorType == 50 || //
                        source.sensorType == 0)) {
            target.mPrinterStatus = source.sensorType;
            changed = true;
        }

        if (target.mChargeStatus != source.ribbonType) {
            target.mChargeStatus = source.ribbonType;
            changed = true;
        }

        if (target.mBatteryCount != source.extraFlags) {
            target.mBatteryCount = source.extraFlags;
            changed = true;
        }

        // A null source array leaves the target's array alone. Non-null arrays are compared by
        // content with DzArrays.isEqual, and the source array object itself is stored.
        if (source.supportedMotorModes != null) {
            if (target.mSupportedMotorModes != null) {
                if (!DzArrays.isEqual(source.supportedMotorModes, target.mSupportedMotorModes)) {
                    target.mSupportedMotorModes = source.supportedMotorModes;
                    changed = true;
                }
            } else {
                target.mSupportedMotorModes = source.supportedMotorModes;
            }
        }

        return changed;
    }

    // 清空事件通道，初始化 handler，重置打印机的状态
    static void reset() {
        // This removes every handler, including the MainEventCallback that start() adds, so
        // start() must add it again after calling this.
        mainEvents.clearHandlers();
        printEvents.clearHandlers();
        infoEvents.clearHandlers();
        dataProgressEvents.clearHandlers();
        searchEvents.clearHandlers();
        bondingEvents.clearHandlers();
        // new Handler() binds to the Looper of the calling thread, so the thread that calls reset,
        // start or release must have one or the constructor throws.
        mHandler = new Handler();

        // With a null printer the state is forced to Disconnected. Event 11 with null is sent only
        // if a printer was selected before.
        setPrinterAndState(null, IDzPrinter.PrinterState.Disconnected);
    }

    /**
     * A printer is chosen from the last saved one, or from an NFC intent handed over in the
     * activity's extras. The chosen printer is then connected or only selected, depending on its
     * bond state and name.
     */
    public static void init(Activity activity) {
        // 获取上一次使用的打印机
        DzPrinterInfo info = DzPrinterInfo.getLastPrinterInfo();

        if (null != activity) {
            Intent intent = activity.getIntent();
            if (null != intent) {
                try {
                    // If reading the extra or handling the NFC intent throws, the error is ignored
                    // and the saved printer is still used.
                    Object nfcIntent = intent.getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT");
                    if (nfcIntent instanceof Intent) {
                        log.info("DzPrinterManager.init() with EXTRA_NDEF_INTENT");
                        PrinterUtils.getInstance().handleNfcIntent((Intent) nfcIntent);
                        info = null; // NFC 优先于保存的上一次连接信息
                    }
                } catch (Throwable t) {
                }
            }
        }

        if (info != null) {
            // Nothing happens for a connect type of 248, when PrinterHelper already reports a
            // connection, or when Bluetooth is off.
            if (info.mConnectType != 248 && !PrinterHelper.isConnected() && BluetoothUtils.isBluetoothEnabled()) {
                // An SPP printer that the system has not bonded is only selected as Disconnected
                // and is not connected.
                if (info.getAddressType() == IDzPrinter.AddressType.SPP && BluetoothUtils.getBondState(info.mDeviceAddress) != BluetoothDevice.BOND_BONDED) {
                    // 打印机的蓝牙未配对，只设置为断开状态
                    setPrinterAndState(info, IDzPrinter.PrinterState.Disconnected);
                } else if (BluetoothUtils.getPrinterType(info.mDeviceName) != BluetoothUtils.PrinterType.None) {
                    // Only printers whose name maps to a known PrinterType are reconnected
                    // automatically. Any other printer is only selected.
                    connect(info, DzConnectCause.Auto);
                } else {
                    setPrinterAndState(info, IDzPrinter.PrinterState.Disconnected);
                }
            }
        }
    }

    /**
     * Builds the address from the saved connect type, mConnectType. connect() uses it only when
     * re-selecting the same DzPrinterInfo object.
     */
    static IDzPrinter.PrinterAddress toConnectAddress(DzPrinterInfo info) {
        return new IDzPrinter.PrinterAddress(info.mDeviceName, info.mDeviceAddress, IDzPrinter.AddressType.fromValue(info.mConnectType));
    }

    /**
     * Builds the address from mDeviceAddrType rather than mConnectType. connect() uses it for a
     * newly selected printer.
     */
    static IDzPrinter.PrinterAddress toDeviceAddress(DzPrinterInfo info) {
        return new IDzPrinter.PrinterAddress(info.mDeviceName, info.mDeviceAddress, IDzPrinter.AddressType.fromValue(info.mDeviceAddrType));
    }

    static DzPrinterInfo createPrinterInfo(IDzPrinter.PrinterAddress address, PrinterParam info) {
        DzPrinterInfo printerInfo = new DzPrinterInfo(address);
        // The info is stamped with the current time. The result of updateInfo is ignored because a
        // new object has nothing to compare against.
        printerInfo.setConnectTimeToNow();
        if (null != info)
            updateInfo(info, printerInfo);
        return printerInfo;
    }

    /**
     * After this call no channel has listeners and no printer is selected; start() must run again
     * before events are delivered.
     */
    public static void release() {
        // 清空事件通道
        reset();

        // 退出打印机对象
        PrinterUtils.getInstance().quit();
    }

    public static synchronized DzPrinterInfo getCurrentPrinter() {
        return currentPrinter;
    }

    public static synchronized IDzPrinter.PrinterState getPrinterState() {
        // A null printer always reads as Disconnected, so callers do not have to check
        // currentPrinter themselves.
        return currentPrinter == null ? IDzPrinter.PrinterState.Disconnected : printerState;
    }

    /*
     get PrinterState resource ID
    */ static int getStateStringRes(IDzPrinter.PrinterState state) {
        int msg;
        // Every state other than Disconnected and Connecting maps to the connected string,
        // Connected2 included. setPrinterState compares these ids, so a move between two such
        // states shows no toast.
        switch (state) {
            case Disconnected:
                msg = StringRes.dzp_printer_state_disconnected;
                break;
            case Connecting:
                msg = StringRes.dzp_printer_state_connecting;
                break;
            default:
                msg = StringRes.dzp_printer_state_connected;
                break;
        }
        return msg;
    }

    public static void start(Activity activity, String userBranch) {
        // Channels are cleared before the listener and MainEventCallback are registered. Calling
        // start again therefore still leaves exactly one MainEventCallback on mainEvents.
        DzPrinterManager.reset();

        // 初始化当前使用的打印机类型和保存的打印机列表
        DzPrinterInfo.init(activity, userBranch);

        // 注册打印机事件的监听
        PrinterUtils.getInstance().startDiscovery(activity, new NfcPrinter.ExtendedPrinterListener() {

            @Override
            public void onStateChanged(IDzPrinter.PrinterAddress address, final PrinterState state) {
                // A callback belongs to the current printer when its shown name matches
                // mDeviceName under StringUtils.isSameName.
                DzPrinterInfo printer = getCurrentPrinter();
                boolean isCurPrinter = (null != printer && null != address && StringUtils.isSameName(address.shownName, printer.mDeviceName));
                if (isCurPrinter) {
                    // When the current printer disconnects, its search cache entry is dropped, so
                    // the next search reports it again as new.
                    if (state == PrinterState.Disconnected)
                        printerCache.remove(address.shownName);
                    setPrinterState(state);
                } else if (state != PrinterState.Disconnected) {
                    // A non-disconnect state from another printer makes that printer current,
                    // built from the parameters PrinterUtils holds now. Disconnects of other
                    // printers are ignored.
                    setPrinterAndState(createPrinterInfo(address, PrinterUtils.getInstance().getParam()), state);
                }
            }

            @Override
            public void onPrintProgress(final IDzPrinter.PrinterAddress address, final IDzPrinter.PrintData printData, final IDzPrinter.PrintProgress progress, final Object extra) {
                // Any progress other than Failed first marks the printer Connected. Channel
                // listeners therefore see a connected current printer before the print event
                // arrives.
                if (progress != IDzPrinter.PrintProgress.Failed) {
                    onStateChanged(address, IDzPrinter.PrinterState.Connected);
                }

                switch (progress) {
                    case Connected:
                        printEvents.sendWhat(21);
                        break;
                    case StartCopy:
                        // Each of these forwards its Integer extra as the message argument. The
                        // event is not sent at all when the extra has another type.
                        if (extra instanceof Integer) printEvents.sendWhatArg(22, (Integer) extra);
                        break;
                    case DataEnded:
                        if (extra instanceof Integer) printEvents.sendWhatArg(23, (Integer) extra);
                        break;
                    case Success:
                        if (extra instanceof Integer) printEvents.sendWhatArg(24, (Integer) extra);
                        break;
                    case Failed:
                        // A failure is sent only when the extra is a PrintFailReason, and it goes
                        // to the channel as the message object.
                        if (extra instanceof IDzPrinter.PrintFailReason) printEvents.sendWhatObject(25, extra);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onConnectProgress(final IDzPrinter.PrinterAddress address, final IDzPrinter.GeneralProgress progress) {

            }

            @Override
            public void onDisconnectProgress(final IDzPrinter.PrinterAddress address, final IDzPrinter.GeneralProgress progress) {
                // Disconnect progress is wrapped in a ProgressEvent and goes out on infoEvents
                // rather than mainEvents.
                infoEvents.sendObject(new ProgressEvent(address, progress));
            }

            @Override
            public void onDeviceProgress(final IDzPrinter.PrinterAddress address, final Object info) {
                if (info instanceof IDzPrinter.PrinterNfcInfo) {
                    // NFC information starts a connect to that address straight away, before event
                    // 80 is posted.
                    PrinterUtils.getInstance().connect(address);
                    searchEvents.sendWhatObject(80, info);
                    return;
                }

                if (info instanceof IDzPrinter.GeneralProgress) {
                    switch ((IDzPrinter.GeneralProgress) info) {
                        case Start:
                            // The cache is emptied at the start of a search, so every bonded
                            // printer found in the new search is reported once more.
                            printerCache.clear();
                            searchEvents.sendWhat(81);
                            break;
                        case Success:
                        case Success2:
                            searchEvents.sendWhat(83);
                            break;
                        case Info:
                            // Addresses without RSSI are wrapped in PrinterAddressWithRssi, so the
                            // cache and event 82 always carry that type.
                            if (address instanceof NfcPrinter.PrinterAddressWithRssi) {
                                cachePrinter((NfcPrinter.PrinterAddressWithRssi) address);
                            } else {
                                cachePrinter(new NfcPrinter.PrinterAddressWithRssi(address));
                            }
                            break;
                        case Timeout:
                            // After a timeout the name is no longer cached, so a later sighting of
                            // it is reported as a new printer.
                            printerCache.remove(address.shownName);
                            if (address instanceof NfcPrinter.PrinterAddressWithRssi) {
                                searchEvents.sendWhatObject(85, address);
                            } else {
                                searchEvents.sendWhatObject(85, new NfcPrinter.PrinterAddressWithRssi(address));
                            }
                            break;
                        default:
                            searchEvents.sendWhatObject(84, info);
                            break;
                    }
                }
            }

            @Override
            public void onAdapterProgress(final IDzPrinter.ProgressInfo progress, final Object extra) {
                switch (progress) {
                    case AdapterEnabling:
                        ToastUtils.show(StringRes.dzp_progress_info_enabling);
                        break;
                    case AdapterEnabled:
                        ToastUtils.show(StringRes.dzp_progress_info_enabled);
                        // When Bluetooth comes back on and no printer is connected, init runs
                        // again with the activity given to start, to reconnect the saved printer.
                        if (PrinterUtils.getInstance().getState() != IDzPrinter.PrinterState.Connected) {
                            // 重新连接上一次使用的打印机
                            DzPrinterManager.init(activity);
                        }
                        break;
                    case AdapterDisabled:
                        ToastUtils.show(StringRes.dzp_progress_info_disabled);
                        break;
                    case DeviceBonding:
                        bondingEvents.sendWhat(91);
                        ToastUtils.show(buildStateMessage(StringRes.dzp_progress_info_bonding, extra));
                        break;
                    case DeviceBonded:
                        bondingEvents.sendWhat(92);
                        ToastUtils.show(buildStateMessage(StringRes.dzp_progress_info_bonded, extra));
                        break;
                    case DeviceUnbonded:
                        bondingEvents.sendWhat(93);
                        ToastUtils.show(buildStateMessage(StringRes.dzp_progress_info_unbonded, extra));
                        break;
                    case DeviceLocateWrong: {
                        // The alert is posted to the main handler and shown over the current top
                        // activity.
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertView(null, ResourceUtils.getString(StringRes.dzp_printer_wrong_area_tip_content), ResourceUtils.getString(StringRes.str_close), null, null, DzApplication.getTopActivity(), AlertView.Style.Alert, null).show();
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onTaskProgress(final PrintJob.PrintTask task, final IDzPrinter.GeneralProgress progress) {
                // 更新数据上传的进度
                switch (progress) {
                    case Start:
                        dataProgressEvents.sendWhat(71);
                        break;
                    case Success:
                    case Success2:
                        dataProgressEvents.sendWhat(72);
                        break;
                    default:
                        // Any progress other than Start, Success or Success2 is sent with the
                        // progress object attached.
                        dataProgressEvents.sendWhatObject(73, progress);
                        break;
                }
            }

            @Override
            public void onConnectStep(final IDzPrinter.PrinterAddress address, final PrinterParam oldInfo, final PrinterParam newInfo) {
                DzPrinterInfo printer = getCurrentPrinter();
                boolean isCurPrinter = (null != printer && null != address && StringUtils.isSameName(address.shownName, printer.mDeviceName));
                if (isCurPrinter) {
                    // updateInfo changes the same DzPrinterInfo object that getCurrentPrinter
                    // hands out, so it runs under the class lock. Event 13 is sent only when a
                    // field actually changed.
                    synchronized (DzPrinterManager.class) {
                        if (updateInfo(newInfo, printer)) {
                            mainEvents.sendWhatObject(13, printer);
                        }
                    }
                }
                // The InfoChangeEvent is sent for every connect step, whether or not the address
                // belongs to the current printer.
                infoEvents.sendObject(new InfoChangeEvent(address, oldInfo, newInfo));
            }

        });
        mainEvents.addHandler(HandlerUtils.createHandler(new MainEventCallback()));
    }

    /**
     * Keeps the connect history: the current printer is saved (DzPrinterInfo.savePrinterInfo) when
     * it becomes connected (event 12), and again when it or its details change while connected
     * (events 11 and 13), so the last printer can be reconnected at the next start.
     */
    static class MainEventCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean connected;
            switch (msg.what) {
                case 12:
                    // For event 12, setPrinterState puts the new state's ordinal in arg2, so the
                    // printer is saved only when the new state is Connected.
                    connected = msg.arg2 == IDzPrinter.PrinterState.Connected.ordinal();
                    break;
                case 11:
                case 13:
                    connected = getPrinterState() == IDzPrinter.PrinterState.Connected;
                    break;
                default:
                    return false;
            }
            // The save happens only if the message object is still the current printer, so an
            // event queued for a printer that has since been replaced is not saved.
            if (connected && msg.obj instanceof DzPrinterInfo && msg.obj == getCurrentPrinter()) {
                synchronized (DzPrinterManager.class) {
                    ((DzPrinterInfo) msg.obj).savePrinterInfo();
                }
            }
            return true;
        }
    }

    public static synchronized boolean isPrinterDisconnected() {
        // Any state other than Connected counts as disconnected here, Connecting included.
        return currentPrinter == null || printerState != IDzPrinter.PrinterState.Connected;
    }

    /**
     * Only bonded printers are cached. An unknown name is always cached and reported. A known name
     * is replaced and reported again only when the signal level differs by more than 1 or RSSI by
     * more than threshold. Example: -50 then -70 differs by 20, which is over 15, so event 82 is
     * sent. An unknown (null) RSSI is compared by its level only.
     */
    private static void cachePrinter(NfcPrinter.PrinterAddressWithRssi info) {
        String name = info.shownName;
        if (!PrinterHelper.isBonded(name))
            return;

        if (printerCache.containsKey(name)) {
            NfcPrinter.PrinterAddressWithRssi cachedInfo = printerCache.get(name);
            Integer cachedRssi = cachedInfo.rssi;
            Integer rssi = info.rssi;
            // An entry that is not replaced keeps its old values, so later readings are compared
            // with the last reported one rather than the last one seen. Example, with signal
            // levels staying within 1: -50 is reported, -60 differs by 10 and is not, then -66
            // differs from -50 by 16 and is reported.
            if (Math.abs(cachedInfo.getSignalLevel() - info.getSignalLevel()) > 1 || (cachedRssi != null && rssi != null && Math.abs(cachedRssi - rssi) > threshold)) {
                printerCache.put(name, info);
                searchEvents.sendWhatObject(82, info);
            }
        } else {
            printerCache.put(name, info);
            searchEvents.sendWhatObject(82, info);
        }
    }

    // 连接打印机接口
    public static void connect(DzPrinterInfo printer, DzConnectCause cause) {
        IDzPrinter.PrinterAddress target = null; // 连接打印机的目的地址
        boolean needDisconnect; // 已经连接一个打印机，需要先断开
        synchronized (DzPrinterManager.class) {
            connectCause = cause;
            // A null printer means disconnect. The old link is closed only if a printer was
            // selected, and target stays null.
            if (null == printer) {
                // 执行断开连接的操作
                if ((needDisconnect = (currentPrinter != null))) {
                    // 正在连接别的打印机，先断开
                    setPrinterAndState(null, IDzPrinter.PrinterState.Disconnected);
                }
            } else if (null == currentPrinter) {
                // 没有当前连接的打印机，连接目标打印机
                needDisconnect = false;
                // A printer is first selected as Disconnected, then connected through its device
                // address type.
                setPrinterAndState(printer, IDzPrinter.PrinterState.Disconnected);
                target = toDeviceAddress(printer);
            } else if (currentPrinter == printer) {
                // 用户选中的打印机与当前打印机一致
                needDisconnect = false;
                // Re-selecting the same object keeps its state and connects through the saved
                // connect type instead.
                target = toConnectAddress(printer);
            } else if (!StringUtils.isSameName(currentPrinter.mDeviceName, printer.mDeviceName)) {
                // 已经连接了一个打印机，先断开，再连接新打印机
                needDisconnect = true;
                // 清空当前连接的打印机
                currentPrinter = null;
                // 设置新打印机的状态
                setPrinterAndState(printer, printerState = IDzPrinter.PrinterState.Disconnected);
                // Because currentPrinter was cleared and printerState set to Disconnected before
                // the call, setPrinterAndState takes its Disconnected branch without a toast and
                // sends only event 11. The old link is closed further below, outside the lock.
                target = toDeviceAddress(printer);
            } else { // 指定打印机名称与当前连接的打印机名称一致，更新当前打印机
                // A different object with the same name replaces the current one without any state
                // change. printerState is kept and only event 13 is sent.
                currentPrinter = printer;
                // Doesn't call setPrinterState()
                mainEvents.sendWhatObject(13, printer);
                // 连接目标打印机的系统地址
                target = toDeviceAddress(printer);
                needDisconnect = false;
            }
        }

        // The disconnect runs after the lock is released, so PrinterUtils callbacks that take the
        // lock are not blocked by this method.
        if (needDisconnect)
            // 断开当前连接
            PrinterUtils.getInstance().disconnect();

        // The permission request happens only for a non-null target while the top activity is a
        // CmActivity. Otherwise connect is called at once, with a null target in the disconnect
        // case.
        final Activity activity = DzApplication.getTopActivity();
        // 连接前需要检测蓝牙权限
        if (target == null || !(activity instanceof CmActivity)) {
            PrinterUtils.getInstance().connect(target);
        } else {
            final IDzPrinter.PrinterAddress target2 = target;
            // From Android 12 (API level 31, S) on, BLUETOOTH_CONNECT is a runtime permission, so
            // it is requested as well there.
            String[] PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.S //
                    ? new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"} //
                    : new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT"};
            PermissionUtils.requestPermissions((CmActivity) activity, PERMISSIONS, new PermissionCallback() {
                @Override
                public void onSuccess(String[] permissions) {
                    // The connect happens only in onSuccess. When permission is not granted, the
                    // printer stays selected as Disconnected and no connect is started.
                    PrinterUtils.getInstance().connect(target2);
                }
            });
        }
    }

    static synchronized boolean setPrinterAndState(DzPrinterInfo printer, IDzPrinter.PrinterState state) {
        // A null printer can only be Disconnected, whatever state the caller passed.
        if (null == printer) state = PrinterState.Disconnected;
        if (printer == currentPrinter) {
            // The same printer, including null on both sides, only changes state. The result of
            // setPrinterState is returned, and event 11 is not sent.
            return setPrinterState(state);
        } else if (state == PrinterState.Disconnected) {
            if (printerState != PrinterState.Disconnected) {
                printerState = state;
                // The toast is shown before currentPrinter is replaced, so its text names the old
                // printer.
                showStateMessage(false);
            }
            currentPrinter = printer;
        } else {
            // Every state that maps to the connected string, Connected2 included, stamps the
            // connect time of the new printer.
            if (getStateStringRes(state) == StringRes.dzp_printer_state_connected)
                printer.setConnectTimeToNow();

            currentPrinter = printer;
            printerState = state;
            showStateMessage(false);
        }
        // Every change of printer ends here: event 11 is sent with the new current printer, which
        // may be null, and the method returns true.
        mainEvents.sendWhatObject(11, currentPrinter);

        return true;
    }

    // 只改变连接状态
    public static synchronized boolean setPrinterState(IDzPrinter.PrinterState state) {
        DzPrinterInfo printer = currentPrinter;
        // Without a current printer, state changes are dropped: the method returns false and no
        // event is sent.
        if (null == printer)
            return false; // 没有当前打印机，不反馈状态

        // Connected2 while already Connected sends only event 14 with the old and new ordinals and
        // leaves printerState unchanged. In any other state, Connected2 is treated as Connected.
        if (state == IDzPrinter.PrinterState.Connected2) {
            if (printerState == IDzPrinter.PrinterState.Connected) {
                // 发送状态事件
                mainEvents.sendWhatArgs(14, printerState.ordinal(), state.ordinal(), currentPrinter);
                return true;
            }

            state = IDzPrinter.PrinterState.Connected;
        }

        // 连接状态没有改变
        if (state == printerState)
            return false;

        // 获取原连接状态的提示信息
        int oldState = getStateStringRes(printerState);
        // 获取新的连接状态的提示信息
        int newState = getStateStringRes(state);
        // The old state is kept for event 12, which is sent after printerState changes.
        IDzPrinter.PrinterState oldPrinterState = printerState;
        printerState = state;
        // 更新当前连接设备的状态显示
        if (oldState != newState) {
            // The toast choice compares string ids. Connected to Disconnected shows the
            // disconnected text with the name. Connecting to Disconnected shows the connect-failed
            // text, but only when the cause is not Auto.
            if (oldState == StringRes.dzp_printer_state_connected) {
                // 断开连接提示
                showStateMessage(true);
            } else if (newState == StringRes.dzp_printer_state_connected || connectCause != DzConnectCause.Auto) {
                // 连接成功提示，或非自动连接的连接失败提示
                showStateMessage(false);
            }

            // Reaching Connected stamps the time and sends event 13, so MainEventCallback saves
            // the printer before event 12 also arrives.
            if (state == IDzPrinter.PrinterState.Connected) {
                printer.setConnectTimeToNow();
                // 通知打印机信息更新
                mainEvents.sendWhatObject(13, printer);
            }
        }

        // 发送更改的事件
        mainEvents.sendWhatArgs(12, oldPrinterState.ordinal(), state.ordinal(), printer);
        // True means printerState changed, or that event 14 was sent for Connected2.
        return true;
    }

    static void showStateMessage(boolean isDisconnect) {
        // This is called only from the synchronized methods, so reading currentPrinter and
        // printerState directly sees a consistent pair.
        DzPrinterInfo printer = currentPrinter;
        String message;
        int duration = 0;

        // With no printer, the plain disconnected text is shown, without a name.
        if (null == printer) {
            message = ResourceUtils.getString(StringRes.dzp_printer_state_disconnected);
        } else if (printerState == IDzPrinter.PrinterState.Disconnected && !isDisconnect) {
            // Disconnected without a requested disconnect (isDisconnect false) reads as a failed
            // connect attempt.
            message = buildStateMessage(StringRes.dzp_message_printer_connect_failed, currentPrinter);
            duration = 1;
        } else {
            // In every other case, the text for the current state is used, followed by the printer
            // name.
            message = buildStateMessage(getStateStringRes(printerState), currentPrinter);
        }

        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }

    /**
     * Payload of infoEvents for disconnect progress: the address the progress came from, and the
     * progress value.
     */
    public static class ProgressEvent {

        public final IDzPrinter.PrinterAddress address;
        public final IDzPrinter.GeneralProgress progress;

        public ProgressEvent(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
            this.address = address;
            this.progress = progress;
        }

    }

    /**
     * Payload of infoEvents for each connect step, carrying the parameters before and after the
     * step for any printer address.
     */
    public static class InfoChangeEvent {

        public final IDzPrinter.PrinterAddress address;
        public final PrinterParam oldInfo;
        public final PrinterParam newInfo;

        public InfoChangeEvent(IDzPrinter.PrinterAddress address, PrinterParam oldInfo, PrinterParam newInfo) {
            this.address = address;
            this.oldInfo = oldInfo;
            this.newInfo = newInfo;
        }

    }

}
