/*
 * Holds one printer's connection details and the device state read from it, and keeps a
 * process-wide history of connected printers saved as JSON. The history lives in two static lists
 * that hold the same objects: one ordered newest connection first, one ordered by address for
 * binary search. Every change updates both lists and then rewrites the cache file. init must run
 * first, because it sets the file path and loads saved records; until then save returns false.
 * Instance getters turn raw status codes, flag bits and battery voltage into display text and
 * levels.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzTime;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterUtils;

import java.util.Comparator;
import java.util.List;

import res.Strings;

/**
 * 打印机连接信息
 */
public class DzPrinterInfo implements Cloneable {

    /**
     * Cap on the history length, enforced by savePrinterInfo when it adds an entry.
     */
    public static final int SavedInfoMaxCount = 50;

    /**
     * 打印机名称
     */
    @JSONField
    public String mDeviceName;

    /**
     * 打印机蓝牙MAC地址
     */
    @JSONField
    public String mDeviceAddress;

    /**
     * 打印机连接方式
     */
    @JSONField
    public int mConnectType;

    /**
     * 打印机地址类型
     */
    @JSONField
    public int mDeviceAddrType;

    public DzPrinterInfo() {
    }

    /**
     * Null name and address become non-null strings, and the connect type is copied into the
     * address type as well, so the two start out equal.
     */
    public DzPrinterInfo(String deviceName, String deviceAddress, int connectType) {
        mDeviceName = StringUtils.nonNull(deviceName);
        mDeviceAddress = StringUtils.nonNull(deviceAddress);
        this.mConnectType = connectType;
        mDeviceAddrType = connectType;
    }

    public DzPrinterInfo(IDzPrinter.PrinterAddress address) {
        this(address.shownName, address.macAddress, IDzPrinter.AddressType.getValue(address.addressType));
    }

    /**
     * The serialize = false marks on the getters here stop fastjson from writing these derived
     * values into the history file; only the annotated fields are stored.
     */
    @JSONField(serialize = false)
    public String getShownName() {
        return TextUtils.isEmpty(mDeviceName) ? StringUtils.nonNull(mDeviceAddress) : mDeviceName;
    }

    /**
     * Besides the name, this recomputes the address type from the name through BluetoothUtils, so
     * it can diverge from mConnectType.
     */
    @JSONField(serialize = false)
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
        mDeviceAddrType = IDzPrinter.AddressType.getValue(BluetoothUtils.getAddressType(deviceName));
    }

    @JSONField(serialize = false)
    public String getShownConnectTime() {
        return getShownConnectTime(DzTime.TimeFormat.Minute);
    }


    /**
     * Any failure, including a null or unparsable mConnectTime, gives an empty string instead of
     * an exception.
     */
    public String getShownConnectTime(DzTime.TimeFormat format) {
        try {
            return DzTime.formatDate(DzTime.parseDate(mConnectTime), format);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * A stored preference keyed by the device name overrides the reported name when it is not
     * blank; lookup errors are printed and the reported name is kept.
     */
    public String getShownDeviceName() {
        String shownName = mDeviceName;
        try {
            String deviceName = (String) DzApplication.preferenceManager.get( mDeviceName,"");
            if(!StringUtils.isBlank(deviceName))
                shownName = deviceName;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return shownName;
    }

    /**
     * Maps mPrinterStatus to a localized message; 0 is normal, and any code without a case yields
     * an empty string.
     */
    public String getPrinterStatus() {
        String status = "";
        switch (mPrinterStatus) {
            case 0:
                status = DzConfig.getString(Strings.str_normal);
                break;
            case 30: // 电量不足
                status = DzConfig.getString(Strings.dzp_message_print_failed_voltoolow);
                break;
            case 31: // 电压过高
                status = DzConfig.getString(Strings.dzp_message_print_failed_voltoohigh);
                break;
            case 32: // 缺少打印头组件
                status = DzConfig.getString(Strings.dzp_message_print_failed_tphnotfound);
                break;
            case 33: // 打印头温度过高
                status = DzConfig.getString(Strings.dzp_message_print_failed_tphtoohot);
                break;
            case 34: // 机盖打开
                status = DzConfig.getString(Strings.dzp_message_print_failed_cover_opened);
                break;
            case 35: // 缺纸
                status = DzConfig.getString(Strings.dzp_message_print_failed_no_paper);
                break;
            case 36:
                status = DzConfig.getString(Strings.dzp_message_print_failed_ribbon_can_opened);
                break;
            case 37:
                status = DzConfig.getString(Strings.dzp_message_print_failed_no_ribbon);
                break;
            case 38:
                status = DzConfig.getString(Strings.dzp_message_print_failed_unmatched_ribbon);
                break;
            case 39: // 打印头温度过低
                status = DzConfig.getString(Strings.dzp_message_print_failed_tphtoocold);
                break;
            case 40: // 碳带用完
                status = DzConfig.getString(Strings.dzp_message_print_failed_usedup_ribbon);
                break;
            case 41:
                status = DzConfig.getString(Strings.dzp_message_print_failed_usedup_ribbon2);
                break;
            case 42:
                status = DzConfig.getString(Strings.dzp_message_print_failed_no_label);
                break;
            case 43:
                status = DzConfig.getString(Strings.dzp_message_print_failed_unmatched_label);
                break;
            case 44:
                status = DzConfig.getString(Strings.dzp_message_print_failed_usedup_label);
                break;
            case 45:
                status = DzConfig.getString(Strings.dzp_message_print_failed_no_ribbon2);
                break;
            case 46:
                status = DzConfig.getString(Strings.dzp_message_print_failed_unmatched_ribbon2);
                break;
            case 50: // 标签仓开启
                status = DzConfig.getString(Strings.dzp_message_print_failed_label_can_opend);
                break;
        }
        // For device type 3, one character in the message text is replaced with another before it
        // is returned.
        if(mDeviceType==3){
            if(StringUtils.contains(status,"\u78B3")){
                status = status.replace("碳","色");
            }
        }
        return status;
    }

    public boolean isNormalStatus() {
        return mPrinterStatus == 0;
    }

    public String getChargeStatus() {
        return isCharging() ? DzConfig.getString(Strings.dzp_message_printer_status_charging) : DzConfig.getString(Strings.dzp_message_printer_status_unCharge);
    }

    /**
     * Counts how many of four ascending thresholds the converted voltage meets, giving a level
     * from 0 to 4. The thresholds depend on mBatteryCount: 1 and 3 have their own tables, and any
     * other count uses the middle table. For example, with the default table a value of 745 is
     * below 760 but not below 730, so the result is 2.
     */
    public int getPowerCount() {
        int[] levels;
        if (this.mBatteryCount == 1) {
            levels = new int[] {355, 365, 380, 395};
        } else if (this.mBatteryCount == 3) {
            levels = new int[] {1065, 1095, 1140, 1185};
        } else {
            levels = new int[] {710, 730, 760, 790};
        }

        int powerCount = PrinterUtils.toVoltageValue(mBatteryVoltage);
        for (int i = 0; i < levels.length; i ++) {
            if (powerCount < levels[i]) {
                return i;
            }
        }

        return 4;
    }

    /**
     * The stored int is treated as a character code: 0 means no area and gives "", while 65 would
     * give "A".
     */
    public String getPrinterLocateArea() {
        if (this.mPrinterLocateArea == 0)
            return "";
        return String.valueOf((char) this.mPrinterLocateArea);
    }

    /**
     * Scales voltage by 100 and places it in one of five bands between six thresholds, each band
     * worth 20 percent and interpolated linearly with integer math. For example, with two
     * batteries and 7.50 V the value is 750, which falls in the 730 to 760 band with base 40,
     * giving 40 + (750 - 730) * 20 / 30 = 53. Values at or below the first threshold give 0,
     * values at or above the last give 100, and the final clamp keeps the result within 0 to 100.
     */
    private int powerPercentValue(int batteryCount, double voltage) {
        int[] levels;
        if (batteryCount == 1) {
            levels = new int[] {341, 355, 365, 380, 395, 410};
        } else if (batteryCount == 3) {
            levels = new int[] {1022, 1065, 1095, 1140, 1185, 1230};
        } else {
            levels = new int[] {682, 710, 730, 760, 790, 820};
        }
        int percentValue = 0;
        int powerValue = (int) (voltage * 100);
        if (powerValue > levels[0]) {
            if (powerValue >= levels[levels.length - 1]) {
                percentValue = 100;
            } else {
                for (int i = 0, base = 0; i < levels.length - 1; i ++, base += 20) {
                    int minValue = levels[i];
                    int maxValue = levels[i + 1];
                    if (powerValue <= maxValue) {
                        percentValue = base + (powerValue - minValue) * 20 / (maxValue - minValue);
                        break;
                    }
                }
            }
        }

        percentValue = Math.max(Math.min(percentValue, 100), 0);
        return percentValue;
    }

    public int getPowerPercentValue() {
        return powerPercentValue(mBatteryCount, mBatteryVoltage);
    }

    public boolean isCharging() {
        return mChargeStatus == 1;
    }

    /**
     * Types 1 and 2 come from string resources, types 3, 5 and 6 use fixed text, and any other
     * value gives an empty string.
     */
    public String getShownDeviceType() {
        String type = "";
        switch (mDeviceType) {
            case 1:
                type = DzConfig.getString(Strings.dzp_printer_type_thermal_transfer);
                break;
            case 2:
                type = DzConfig.getString(Strings.dzp_printer_type_thermal_sensitive);
                break;
            case 5:
                type = "热转印线号机";
                break;
            case 3:
                type = "热转印标签一体机";
                break;
            case 6:
                type = "热转印标牌机";
                break;
        }
        return type;
    }

    /**
     * 获取连接时间
     */
    @JSONField
    public String mConnectTime;

    /**
     * The stored time is text, and sComparatorByTime compares it as a string when ordering the
     * history.
     */
    public void setConnectTimeToNow() {
        mConnectTime = DzTime.formatNow(DzTime.TimeFormat.Second);
    }

    @JSONField(serialize = false)
    public String getDevIntName() {
        return StringUtils.normalize(mDevIntName);
    }

    /**
     * 打印机固件接口名称
     */
    @JSONField
    public String mDevIntName;

    /**
     * 连接状态：当前是否已连接
     */
    @JSONField(serialize = false)
    public boolean isConnected() {
        return !TextUtils.isEmpty(mConnectTime) && mDeviceType != 0;
    }

    /**
     * 固件平台MCU ID
     */
    @JSONField
    public String mMcuId;

    /**
     * 固件平台栈
     */
    @JSONField
    public String mStackHead;

    /**
     * 固件平台栈
     */
    @JSONField
    public String mStackTail;

    /**
     * 固件平台内存
     */
    @JSONField
    public String mHeapHead;

    /**
     * 固件平台内存
     */
    @JSONField
    public String mHeapTail;

    /**
     * 固件平台最小剩余内存
     */
    @JSONField
    public int mHeapMinUnused;

    /**
     * 固件平台剩余内存
     */
    @JSONField
    public int mHeapUnused;

    /**
     * 固件平台栈
     */
    @JSONField
    public int mMaxStack;

    /**
     * 调试信息
     */
    @JSONField
    public String mDebug1;

    /**
     * 调试信息
     */
    @JSONField
    public String mDebug2;

    /**
     * 调试信息
     */
    @JSONField
    public String mDebug3;

    /**
     * 调试信息
     */
    @JSONField
    public String mDebug4;

    /**
     * 最大打印宽度
     */
    @JSONField
    public int mPrintWidth;

    /**
     * 最大打印长度
     */
    @JSONField
    public int mWorkLines;

    /**
     * 打印机分辨率，DPI
     */
    @JSONField
    public int mPrinterDPI;

    /**
     * 打印速度
     */
    @JSONField
    public int mPrintSpeed;

    /**
     * 缺省浓度
     */
    @JSONField
    public int mPrintDarkness;

    @JSONField
    public String mManuShipTime;
    @JSONField
    public String mSeriesName;
    @JSONField
    public String mHardwareVersion;
    @JSONField
    public String mSoftwareVersion;
    @JSONField
    public int mPrinterStatus;
    @JSONField
    public int mDeviceType;
    @JSONField
    public double mPrinterHeadtemp;
    @JSONField
    public double mBatteryVoltage;
    @JSONField
    public int mBatteryCount;
    @JSONField
    public int mChargeStatus;
    @JSONField
    public int mPrinterLocateArea;

    /**
     * 纸宽
     */
    @JSONField
    public int mPaperWidth;

    /**
     * 打印行数
     */
    @JSONField
    public int mPrintLines;

    /**
     * 打印页数
     */
    @JSONField
    public int mPrintPages;

    /**
     * 空行数
     */
    @JSONField
    public int mNullLines;

    /**
     * 间隔长度
     */
    @JSONField
    public int mGapLength;

    /**
     * 自动关机时间
     */
    @JSONField
    public int mAutoPowerOffMins;

    @JSONField
    public boolean mAutoOutPage;

    @JSONField
    public int motorMode;

    @JSONField
    public boolean mOpenHintVoice;

    @JSONField
    public int mGapType;

    @JSONField
    public int[] mSupportedMotorModes;

    @JSONField
    public String mSupportedGapTypes;

    @JSONField(serialize = false)
    public IDzPrinter.AddressType getAddressType() {
        return IDzPrinter.AddressType.fromValue(mDeviceAddrType);
    }

    @JSONField(serialize = false)
    public IDzPrinter.PrinterAddress getPrinterAddress() {
        return new IDzPrinter.PrinterAddress(mDeviceName, mDeviceAddress, getAddressType());
    }


    @JSONField(serialize = false)
    public String getSeriesName() {
        return StringUtils.normalize(mSeriesName);
    }

    /**
     * The parameter shadows the field of the same name, so the argument is what gets checked. Its
     * decimal text is compared with each element split from mSupportedGapTypes; for example, 2
     * matches only an element equal to "2". A null or empty list gives false.
     */
    @JSONField(serialize = false)
    public boolean isGapTypeSupported(int mGapType) {
        String[] types = StringUtils.split(mSupportedGapTypes);
        if (types != null && types.length > 0) {
            String typeString = mGapType + "";
            for (String type : types) {
                if (type.equals(typeString)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 生产厂商
     */
    @JSONField
    public String manufacturer;

    /**
     * 打印机硬件标志
     */
    @JSONField
    public int mHardwareFlags;

    @JSONField
    public int mSoftwareFlags;

    /**
     * 打印机辅助设备标志
     */
    @JSONField
    public int mPeripheralFlags;

    /**
     * True when bit 0x4000 of mHardwareFlags is set.
     */
    public boolean shownOpenHintVoice() {
        return (mHardwareFlags & 0x4000) == 0x4000;
    }

    /**
     * True when bit 0x10000000 of mSoftwareFlags is clear, the reverse sense of
     * shownOpenHintVoice.
     */
    public boolean shownAutoOutPage() {
        return (mSoftwareFlags & 0x10000000) != 0x10000000;
    }

    /**
     * 保存打印机信息
     */
    public static boolean save() {
        if (TextUtils.isEmpty(cacheFile)) {
            return false;
        }

        try {
            String str = JSON.toJSONString(sPrinterInfosByTime, false);
            return FileUtils.writeText(cacheFile, str);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Does nothing, and does not rewrite the file, when the history is already empty.
     */
    public static void deleteAllPrinterInfos() {
        if (sPrinterInfosByTime.size() > 0) {
            sPrinterInfosByTime.clear();
            sPrinterInfosByMac.clear();
            save();
        }
    }

    /**
     * Builds a probe record holding only the address so that the MAC-ordered list can be binary
     * searched. The found object is then removed from both lists before saving.
     */
    public static boolean deletePrinterInfo(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }

        boolean bOk = false;
        DzPrinterInfo p = new DzPrinterInfo();
        p.mDeviceAddress = deviceAddress;

        int index = sPrinterInfosByMac.binarySearch(p, sComparatorByMac);
        if (index >= 0) {
            sPrinterInfosByTime.remove(sPrinterInfosByMac.get(index));
            sPrinterInfosByMac.remove(index);
            save();
            bOk = true;
        }
        return bOk;
    }

    /**
     * Keeps the newest size entries, because the time list is ordered newest first. The MAC list
     * is then rebuilt from the survivors and re-sorted so both lists hold the same objects again.
     * A size of 0 or less clears everything, and a size at or above the current count changes
     * nothing.
     */
    public static void keepPrinterInfoCount(int size) {
        if (size <= 0) {
            deleteAllPrinterInfos();
        } else if (size < sPrinterInfosByTime.size()) {
            sPrinterInfosByTime.truncate(size);
            sPrinterInfosByMac.clear();
            sPrinterInfosByMac.addAll(sPrinterInfosByTime);
            sPrinterInfosByMac.sort(sComparatorByMac);
            save();
        }
    }

    /**
     * Returns the most recently connected record, or null when the history is empty.
     */
    public static DzPrinterInfo getLastPrinterInfo() {
        return sPrinterInfosByTime.isEmpty() ? null : sPrinterInfosByTime.get(0);
    }

    public static DzPrinterInfo getPrinterInfo(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return null;
        }

        DzPrinterInfo p = new DzPrinterInfo();
        p.mDeviceAddress = deviceAddress;

        int index = sPrinterInfosByMac.binarySearch(p, sComparatorByMac);
        return index >= 0 ? sPrinterInfosByMac.get(index) : null;
    }

    /**
     * Returns the live time-ordered list itself. Changes made through it bypass the MAC index and
     * are not saved to the file.
     */
    public static List<DzPrinterInfo> getAllPrinterInfos() {
        return sPrinterInfosByTime;
    }

    @JSONField(serialize = false)
    @Override
    public DzPrinterInfo clone() {
        try {
            return (DzPrinterInfo) super.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @JSONField(serialize = false)
    public DzPrinterInfo clone(String address) {
        try {
            DzPrinterInfo p = (DzPrinterInfo) super.clone();
            p.mDeviceAddress = address;
            return p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("DzPrinterInfo [mDeviceName=%s, mDeviceAddress=%s, mConnectType=%d, mDeviceAddrType=%d, isConnected=%s]", mDeviceName, mDeviceAddress, mConnectType, mDeviceAddrType, isConnected());
    }

    /**
     * Resets both lists, builds the cache path, and loads the saved records; any read or parse
     * failure is swallowed and leaves the history empty. Records whose connect type is 0 take
     * their address type as connect type. The loaded records are placed in both lists, each sorted
     * by its own comparator, and their number is not cut to SavedInfoMaxCount here.
     */
    public static void init(Context context, String cacheDir) {
        sPrinterInfosByTime.clear();
        sPrinterInfosByMac.clear();
        cacheFile = FileUtils.appendSeparator(cacheDir) + fnPrinterConnectHistory;
        try {
            String str = FileUtils.readText(cacheFile);
            List<DzPrinterInfo> printers = JSON.parseArray(str, DzPrinterInfo.class);
            if (printers != null && !printers.isEmpty()) {
                for (DzPrinterInfo p : printers) {
                    if (p.mConnectType == 0) {
                        p.mConnectType = p.mDeviceAddrType;
                    }
                }

                sPrinterInfosByTime.addAll(printers);
                sPrinterInfosByTime.sort(sComparatorByTime);
                sPrinterInfosByMac.addAll(printers);
                sPrinterInfosByMac.sort(sComparatorByMac);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 根据连接时间降序排序
     */
    public static final Comparator<DzPrinterInfo> sComparatorByTime = new Comparator<DzPrinterInfo>() {
        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            int result = -StringUtils.compare(lhs.mConnectTime, rhs.mConnectTime);
            if (result == 0) {
                // 连接时间一样，按MAC地址排序
                result = StringUtils.compare(lhs.mDeviceAddress, rhs.mDeviceAddress);
            }
            return result;
        }

    };

    /**
     * 根据MAC地址排序
     */
    public static final Comparator<DzPrinterInfo> sComparatorByMac = new Comparator<DzPrinterInfo>() {
        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            // 按MAC地址排序
            return StringUtils.compare(lhs.mDeviceAddress, rhs.mDeviceAddress);
        }

    };

    /**
     * 根据名称排序
     */
    public static final Comparator<DzPrinterInfo> sComparatorByName = new Comparator<DzPrinterInfo>() {
        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            int result = StringUtils.compare(lhs.mDeviceName, rhs.mDeviceName);
            if (result == 0) {
                // 名字相同，按MAC排序
                result = StringUtils.compare(lhs.mDeviceAddress, rhs.mDeviceAddress);
            }
            return result;
        }

    };

    /**
     * Both lists hold the same DzPrinterInfo objects. The time list keeps newest-first order for
     * display and trimming, and the MAC list stays sorted by sComparatorByMac so lookups can
     * binary search it.
     */
    protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByTime = new DzArrayList<DzPrinterInfo>();
    protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByMac = new DzArrayList<DzPrinterInfo>();

    /**
     * Stays null until init runs, which makes save return false.
     */
    protected static String cacheFile;

    /**
     * 打印机连接历史文件名
     */
    public final static String fnPrinterConnectHistory = "PrinterConnectHistory.bin";

    /**
     * 保存该打印机信息
     */
    public boolean savePrinterInfo() {
        if (!isConnected()) {
            // 未连接，不保存
            return false;
        }

        int index = sPrinterInfosByMac.binarySearch(this, sComparatorByMac);
        if (index >= 0) {
            // 已存在，先删除
            sPrinterInfosByTime.remove(sPrinterInfosByMac.get(index));
            sPrinterInfosByMac.remove(index);
        }

        // 按最近连接记录保存(取前SavedInfoMaxCount个)
        sPrinterInfosByTime.addSorted(this, sComparatorByTime);
        sPrinterInfosByMac.addSorted(this, sComparatorByMac);

        if (sPrinterInfosByTime.size() > SavedInfoMaxCount) {
            DzPrinterInfo p = sPrinterInfosByTime.get(sPrinterInfosByTime.size() - 1);
            sPrinterInfosByTime.remove(sPrinterInfosByTime.size() - 1);
            sPrinterInfosByMac.remove(p);
        }

        return save();
    }
}
