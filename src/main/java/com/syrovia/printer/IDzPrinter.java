/*
 * Defines the basic printer contract (logging, discovery, connecting by name or address, raw
 * writes, bitmap printing) together with the value types and callbacks it works with.
 * PrinterAddress identifies a device by its connection type plus a case-insensitive MAC.
 * AddressType converts between enum constants and numeric codes, and uses the low four bits to
 * pick the Bluetooth variant. Listener interfaces and progress enums carry connection, scan and
 * print events. PrinterHelper hands its work to PrinterUtils and BluetoothUtils. PrinterNfcInfo
 * checks the framing of an NDEF payload, pulls device facts out of it, and turns them into a
 * PrinterAddress through AddressType.fromValue.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.EnumUtil;
import com.syrovia.common.StringUtils;
import usb.UsbDeviceUtils;

import java.util.List;

/**
 * 打印机基本操作接口。
 */
@SuppressLint({"MissingPermission", "DefaultLocale"})
public interface IDzPrinter
{
    /**
     * 设置当前任务的日志输出等级。
     *
     * @param logLevel
     *            当前任务日志的输出等级。
     */
    void setLogLevel(int logLevel);

    /**
     * 退出。
     */
    void quit();

    /**
     * 获取当前任务的打印状态。
     */
    PrinterState getState();

    /**
     * 启动设备搜索。
     *
     * @param context
     *            上下文对象。
     * @param listener
     *            打印机通信事件监听器。
     * @return 是否成功启动搜索。
     */
    boolean startDiscovery(Context context, PrinterEventListener listener);

    /**
     * 使用设备名称连接打印机。
     *
     * @param deviceName
     *            需要连接的打印机设备。
     * @param listener
     *            连接过程监听器。
     * @return 连接结果。
     */
    boolean connectByName(String deviceName, ProgressCallback listener);

    /**
     * 连接到指定地址。
     *
     * @param address
     *            打印机设备地址。
     * @return 连接结果。
     */
    boolean connect(PrinterAddress address);

    /**
     * 断开当前连接的打印机。
     */
    void disconnect();

    /**
     * 写入数据。
     *
     * @param data
     *            要发送的数据。
     * @return 写入结果。
     */
    boolean writeData(byte[] data);

    /**
     * 打印图片。
     *
     * @param bitmap
     *            要打印的位图。
     * @param options
     *            打印属性。
     * @return 打印结果。
     */
    boolean printBitmap(Bitmap bitmap, Bundle options);

    /**
     * 打印机设备地址。
     */
    class PrinterAddress implements Cloneable
    {
        /**
         * USB 类型的打印机时的地址对象。
         */
        public static PrinterAddress DEFAULT_USB = new PrinterAddress("USB Label Printer", "/dev/usb", AddressType.USB);

        /**
         * 显示的设备名称。
         */
        public final String shownName;

        /**
         * 打印机 MAC 地址。
         */
        public final String macAddress;

        /**
         * 连接方式。
         */
        public final AddressType addressType;

        /**
         * 判断指定的地址是否为 USB 地址。
         *
         * @param address
         *            要判断的地址。
         * @return 是否为 USB 地址。
         */
        public static boolean isUsbAddress(final PrinterAddress address)
        {
            // A null address gives false instead of throwing; otherwise the check goes to
            // AddressType.isUsb, which also treats a null type as not USB.
            return address == null ? false : AddressType.isUsb(address.addressType);
        }

        public PrinterAddress(final String macAddress, final AddressType address)
        {
            // The display name stays null here; getDisplayName later passes it through
            // StringUtils.nonNull.
            this(null, macAddress, address);
        }

        /**
         * The order is name, address, type. Swapping the two strings still compiles but puts the
         * MAC in shownName, which breaks equals and hashCode.
         */
        public PrinterAddress(final String btName, final String btAddress, final AddressType btType)
        {
            this.macAddress = btAddress;
            this.addressType = btType;
            this.shownName = btName;
        }

        /**
         * Every address built from a UsbDevice takes its display name from DEFAULT_USB, so all
         * such addresses show the same name. They differ only by the address that UsbDeviceUtils
         * produces.
         */
        public PrinterAddress(final UsbDevice uad)
        {
            this.macAddress = UsbDeviceUtils.getAddress(uad);
            this.addressType = AddressType.USB;
            this.shownName = DEFAULT_USB.shownName;
        }

        @Override
        public PrinterAddress clone()
        {
            try
            {
                // This is a shallow copy. The fields are final Strings and an enum, so sharing
                // them between copies has no visible effect.
                return (PrinterAddress) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        public boolean matchesMacAddress(String macAddress)
        {
            // An empty or null argument never matches, even when this.macAddress is empty too. As
            // a result, two distinct addresses without a MAC are never equal.
            if (TextUtils.isEmpty(macAddress))
                return false;
            // The comparison ignores case, so "aa:bb" matches "AA:BB". It is called on the
            // argument, which is known to be non-empty, so a null this.macAddress gives false
            // instead of throwing.
            return macAddress.equalsIgnoreCase(this.macAddress);
        }

        public boolean hasMacAddress()
        {
            return !TextUtils.isEmpty(this.macAddress);
        }

        /**
         * 获取显示名称。
         *
         * @return 返回显示名称。
         */
        public String getDisplayName()
        {
            // Null handling is left to StringUtils.nonNull, so callers never see the raw null from
            // the two-argument constructor.
            return StringUtils.nonNull(shownName);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;

            try
            {
                if (obj instanceof PrinterAddress)
                {
                    PrinterAddress other = (PrinterAddress) obj;
                    // The type is checked before the MAC. An SPP address and a BLE address with
                    // the same MAC are therefore not equal.
                    if (addressType != other.addressType)
                        return false;
                    return matchesMacAddress(other.macAddress);
                }
                else if (obj instanceof String)
                {
                    // A String argument is compared as a bare MAC, and the address type is
                    // ignored.
                    return matchesMacAddress((String) obj);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals: connection type plus a case-insensitive MAC hash.
            int h = addressType == null ? 0 : addressType.hashCode();
            // A null MAC adds nothing, so the hash is just the type's hash. Each character goes
            // through upper case and then lower case, so "aB" and "Ab" hash the same, which
            // matches the case-insensitive equals.
            if (macAddress != null)
                for (char c : macAddress.toCharArray())
                    h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            return h;
        }

        @Override
        public String toString()
        {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + "]";
        }
    }

    /**
     * 打印机连接方式
     */
    public enum AddressType implements EnumUtil.IntValue
    {
        /**
         * fromValue reads these codes back. The low nibble tells the Bluetooth variants apart (0x0
         * SPP, 0x4 BLE, 0xF DUAL), and 0xF0 and 0xF8 mark WiFi and USB.
         */
        SPP (0x10), BLE (0x14), DUAL (0x1F), WiFi (0xF0), USB (0xF8);

        private final int value;

        AddressType(int value)
        {
            this.value = value;
        }

        /**
         * 判断给定的类型是否为蓝牙连接的类型（SPP / BLE / DUAL）。
         *
         * @param type
         *            要判断的连接类型，可以为 null。
         * @return 是否为蓝牙连接的类型。
         * @see {@link #SPP} / {@link #BLE} / {@link #DUAL}
         */
        public static boolean isBluetooth(final AddressType type)
        {
            if (type == null)
                return false;
            // WiFi and USB fall to the default branch, so only the three Bluetooth constants give
            // true.
            switch (type)
            {
                case SPP:
                case BLE:
                case DUAL:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * 判断给定的类型是否为 USB 类型。
         *
         * @param type
         *            要判断的连接类型，可以为 null。
         * @return 是否为 USB 类型。
         */
        public static boolean isUsb(final AddressType type)
        {
            if (type == null)
                return false;
            return type == USB;
        }

        /**
         * 根据数值获取连接方式，低 4 位决定蓝牙的连接方式。
         */
        public static AddressType fromValue(int addressType)
        {
            // Codes 0xF0 to 0xF7 give WiFi, and 0xF8 gives USB. Codes above 0xF8 skip both returns
            // and reach the nibble test, so 0xFF gives DUAL.
            if (addressType >= WiFi.value())
            {
                if (addressType < USB.value())
                    return WiFi;

                if (addressType == USB.value())
                    return USB;
            }

            // Only the low four bits matter here. 0x14 and 0x24 both give BLE, 0x1F gives DUAL,
            // and any other nibble (0x10, 0, negative values) gives SPP.
            switch (addressType & 0x0F)
            {
                case 0x04:
                    return BLE;

                case 0x0F:
                    return DUAL;

                default:
                    return SPP;
            }
        }

        /**
         * 获取给定的蓝牙连接类型的数值。
         *
         * @param type
         *            要获取的蓝牙连接类型。
         * @return 如果 type 不为空返回类型的值，否则返回 0。
         */
        public static int getValue(final AddressType type)
        {
            // Null becomes 0, and fromValue(0) reads that back as SPP, not as null.
            if (type == null)
                return 0;
            return type.value();
        }

        @Override
        public int value()
        {
            return value;
        }
    }

    /**
     * 打印状态类型。
     */
    public enum PrinterState
    {
        /**
         * The level groups the constants: 1 for connecting, 2 for the four connected-like states,
         * 0 for disconnected. fromOrdinal depends on declaration order, so reordering the
         * constants changes how stored ordinals decode.
         */
        Connecting (1), Connected (2), Connected2 (2), Printing
                (2), Working (2), Disconnected (0);

        public static PrinterState fromOrdinal(int ordinal)
        {
            // A negative or too-large ordinal gives null instead of throwing. For example, 5 gives
            // Disconnected and 6 gives null.
            if (ordinal < 0)
                return null;

            PrinterState[] states = PrinterState.values();
            if (states != null && ordinal < states.length)
                return states[ordinal];
            return null;
        }

        private PrinterState(int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }

        /**
         * 状态级别：0 未连接，1 连接中，2 已连接。
         */
        private final int level;
    }

    /**
     * 一般事件类型。
     */
    public enum GeneralProgress
    {
        /**
         * 开始
         */
        Start,
        /**
         * 成功
         */
        Success,
        /**
         * 成功2
         */
        Success2,
        /**
         * 失败
         */
        Failed,
        /**
         * 已取消
         */
        Cancelled,
        /**
         * 超时
         */
        Timeout,
        /**
         * 一般信息
         */
        Info,
    }

    /**
     * 通用回调。
     */
    public interface ProgressCallback
    {
        /**
         * The type of ext is not fixed by this interface, so receivers have to check it before
         * casting.
         */
        void onProgress(GeneralProgress progress, Object ext);
    }

    /**
     * 带有原始数据的回调。
     */
    public interface DataProgressCallback extends ProgressCallback
    {
        /**
         * Raw bytes arrive through this method, while status still arrives through the inherited
         * onProgress.
         */
        void onData(byte[] data);
    }

    /**
     * 扫描进度。
     */
    public enum ProgressInfo
    {
        /** 蓝牙启动中 **/
        AdapterEnabling,
        /** 蓝牙已开启 **/
        AdapterEnabled,
        /** 蓝牙已关闭 **/
        AdapterDisabled,
        /** 打印机添加中 **/
        DeviceBonding,
        /** 打印机已添加 **/
        DeviceBonded,
        /** 打印机已删除 **/
        DeviceUnbonded,
        /** 搜索设备错误 **/
        DeviceLocateWrong;
    }

    /**
     * 打印机、蓝牙设备活动事件监听器。 也用于扫描阶段的事件反馈。
     */
    public interface PrinterEventListener
    {
        /**
         * 打印进度或失败原因。
         *
         * @param address
         *            打印机地址。
         * @param printData
         *            打印文件等参数。
         * @param progress
         *            打印进度枚举。
         * @param ext
         *            扩展参数。
         */
        void onPrintProgress(PrinterAddress address, PrintData printData, PrintProgress progress, Object ext);

        /**
         * 打印机状变更。
         *
         * @param address
         *            打印机地址。
         * @param state
         *            打印机状态。
         */
        void onStateChanged(PrinterAddress address, PrinterState state);

        /**
         * 设备事件回调。
         *
         * @param address
         *            打印机地址。
         * @param ext
         *            调用时携带的扩展参数。
         */
        void onDeviceProgress(PrinterAddress address, Object ext);

        /**
         * 扫描事件回调。
         *
         * @param progress
         *            扫描事件类型。
         * @param ext
         *            调用时携带的扩展参数。
         */
        void onAdapterProgress(ProgressInfo progress, Object ext);
    }

    /**
     * 打印进度类型。
     */
    public enum PrintProgress
    {
        /** 开始打印 */
        Connected,
        /** 卷标拷贝 */
        StartCopy,
        /** 上一个数据任务打印完毕 */
        DataEnded,
        /** 打印成功 */
        Success,
        /** 打印失败 */
        Failed;
    }

    /**
     * 打印机需要的打印文件等参数。
     */
    public static class PrintData
    {
        /**
         * 本次要打印内容。<br>
         */
        public final Object printObj;

        /**
         * 本次打印参数。
         */
        public final Bundle printOptions;

        /**
         * 本次要打印的份数。
         */
        public final int printCopy;

        /**
         * 本次打印任务的唯一标识。
         */
        public final int pageKey;

        /**
         * The copy count and page key start at 0. Call withCopyAndPageKey to get an instance that
         * carries real values.
         */
        public PrintData(Object printObj, Bundle printOptions)
        {
            this.printObj = printObj;
            this.printOptions = printOptions;

            this.printCopy = 0;
            this.pageKey = 0;
        }

        /**
         * This returns a new object and leaves this one unchanged. printObj and the options Bundle
         * are shared references, so changing the Bundle affects both objects.
         */
        public PrintData withCopyAndPageKey(int printCopy, int pageKey)
        {
            return new PrintData(this.printObj, this.printOptions, printCopy, pageKey);
        }

        @Override
        public String toString()
        {
            return "PrintData [printObj=" + printObj + ", printCopy=" + printCopy + ", pageKey=" + pageKey + "]";
        }

        public PrintData(Object printObj, Bundle printOptions, int printCopy, int pageKey)
        {
            this.printObj = printObj;
            this.printOptions = printOptions;

            this.printCopy = printCopy;
            this.pageKey = pageKey;
        }
    }

    /**
     * 打印机打印失败原因。
     */
    public static enum PrintFailReason
    {
        OK, // 打印成功
        IsPrinting, // 打印中
        IsRotating, // 进纸中
        Cancelled, // 已取消
        EnvNotReady,
        VolTooLow,
        VolTooHigh,
        TphNotFound,
        TphTooHot,
        CoverOpened,
        No_Paper,
        TphOpened,
        No_Ribbon, // 未安装碳带
        Unmatched_Ribbon, // 碳带不匹配
        TphTooCold,
        Usedup_Ribbon, // 碳带用完
        Usedup_Ribbon2, // 碳带用完
        No_Label, // 未安装标签
        Unmatched_Label, // 标签不匹配
        Usedup_Label, // 标签用完
        No_Ribbon2, // 未安装碳带
        Unmatched_Ribbon2, // 碳带不匹配
        LabelCanOpend,
        Disconnected,
        Timeout,
        Other,
    }

    /**
     * 打印机辅助对象。
     */
    public static class PrinterHelper
    {
        /**
         * 获取一个打印机对象。
         *
         * @return 打印机对象。
         */
        public static IDzPrinter getPrinter()
        {
            // Each call goes to PrinterUtils.getDefaultPrinter; this class keeps no printer of its
            // own.
            return PrinterUtils.getDefaultPrinter();
        }

        public static boolean isConnected()
        {
            return isConnected(null);
        }
        public static boolean isConnected(final String name)
        {
            // Without USB host support the method reports not connected for any name, and never
            // reaches the printer lookup.
            if (!DzApplication.hasUsbHost())
            {
                return false;
            }

            // The no-argument overload passes a null name through to findPrinter. Any non-null
            // result counts as connected.
            return PrinterUtils.getInstance().findPrinter(name, true) != null;
        }

        public static boolean isBonded(String deviceName)
        {
            // The second argument is fixed at null; only the device name is passed to
            // BluetoothUtils.
            return BluetoothUtils.isBonded(deviceName, null);
        }

        public static List<PrinterAddress> listPrinters()
        {
            return listPrinters(null);
        }
        public static List<PrinterAddress> listPrinters(String name)
        {
            // A null name from the no-argument overload reaches BluetoothUtils.getDevices
            // unchanged, together with the fixed value 2.
            return BluetoothUtils.getDevices(name, 2);
        }
    }

    /**
     * 打印机的一些附加信息。
     */
    public static class PrinterNfcInfo implements Cloneable
    {
        /**
         * 打印机设备类型。
         */
        public final int deviceType;

        /**
         * 打印机设备名称。
         */
        public final String deviceName;

        /**
         * 打印机设备硬件版本号。
         */
        public final String deviceVersion;

        /**
         * 打印机设备软件版本号。
         */
        public final String softwareVersion;

        /**
         * 打印机无线连接地址。
         */
        public final String deviceAddress;

        /**
         * 打印机无线连接类型。
         *
         * @see #deviceAddress
         * @see AddressType#fromValue(int)
         */
        public final int deviceAddrType;

        /**
         * 打印机设备分辨率。
         */
        public final int deviceDPI;

        /**
         * 打印机设备打印宽度。
         */
        public final int deviceWidth;

        /**
         * 打印机设备制造商
         */
        public final String manufacturer;

        /**
         * 打印机设备系列名
         */
        public final String seriesName;

        /**
         * 主控芯片开发名
         */
        public final String devIntName;

        /**
         * 打印机设备外设标志
         */
        public final int peripheralFlags;

        /**
         * 打印机设备硬件标志
         */
        public final int hardwareFlags;

        /**
         * 打印机设备软件标志
         */
        public final int softwareFlags;

        /**
         * 打印机扩展数据
         */
        public final String extraData;

        /**
         * In the code shown, only parseFromNfcIntent builds instances, and it sets the fields it
         * does not read to null or 0.
         */
        protected PrinterNfcInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, String extraData)
        {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidth;
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.extraData = extraData;
        }

        /**
         * 从 NFC 消息中解析打印机的一些附加信息。
         *
         * @param intent
         *            NFC 标签触发时收到的 Intent。
         * @return 如果包含打印机信息，返回一个非空的 PrinterNfcInfo 对象。
         */
        public static PrinterNfcInfo parseFromNfcIntent(Intent intent)
        {
            if (intent == null)
                return null;

            // Without an NDEF messages extra, or with an empty or null first message, the method
            // returns null instead of throwing.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs == null || rawMsgs.length < 1 || rawMsgs[0] == null)
                return null;

            // Only the first message and its first record are read; any other records are ignored.
            NdefMessage msg = (NdefMessage) rawMsgs[0];
            byte[] payload = msg.getRecords()[0].getPayload();
            // Framing check: at least 9 bytes, first byte 0xAA, last byte 0xBB, and byte 1 equal
            // to the length minus 3. For example, a 30-byte payload needs payload[1] == 27. A
            // payload that fails the check returns null.
            if (payload != null && payload.length >= 9 && payload[0] == (byte) 0xAA && payload[payload.length - 1] == (byte) 0xBB && ByteUtils.toUnsigned(payload[1]) == payload.length - 3)
            {
                // 判断一下总长度
                if (payload.length <= 25)
                    return null;

                // The name is decoded from index 24 up to the index of the closing marker. The
                // earlier length check (more than 25) makes sure this range holds at least one
                // byte.
                String deviceName = StringUtils.decode(payload, 24, payload.length - 1);
                // The six address bytes are stored in reverse order. If bytes 2 to 7 are 01 02 03
                // 04 05 06, the result is "06:05:04:03:02:01".
                String deviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", //
                        ByteUtils.toUnsigned(payload[ 7]), //
                        ByteUtils.toUnsigned(payload[ 6]), //
                        ByteUtils.toUnsigned(payload[ 5]), //
                        ByteUtils.toUnsigned(payload[ 4]), //
                        ByteUtils.toUnsigned(payload[ 3]), //
                        ByteUtils.toUnsigned(payload[ 2]));

                // Fixed offsets are used: device type at byte 10, connection type at 15, DPI from
                // bytes 11 and 12, width from bytes 13 and 14, each pair combined by
                // ByteUtils.toUShort. The versions, manufacturer, names, flags and extraData are
                // not read from the payload.
                return new PrinterNfcInfo(ByteUtils.toUnsigned(payload[10]), //
                        deviceName, //
                        null, //
                        null, //
                        deviceAddress, //
                        ByteUtils.toUnsigned(payload[15]), //
                        ByteUtils.toUShort(payload[11], payload[12]), //
                        ByteUtils.toUShort(payload[13], payload[14]), //
                        null, //
                        null, //
                        null, //
                        0, //
                        0, //
                        0, //
                        null);
            }

            return null;
        }

        @Override
        public PrinterNfcInfo clone()
        {
            try
            {
                // This is a shallow copy. All fields are final primitives or Strings.
                return (PrinterNfcInfo) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 获取打印机设备地址。
         *
         * @return 一个新的 PrinterAddress 对象。
         */
        public PrinterAddress toPrinterAddress()
        {
            // The stored code goes through AddressType.fromValue. For example, deviceAddrType 0x14
            // gives a BLE address, and an unknown code falls back to SPP.
            return new PrinterAddress(deviceName, deviceAddress, AddressType.fromValue(deviceAddrType));
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;

            try
            {
                // Any other type throws ClassCastException here, which is caught below and turned
                // into false. extraData is not part of the comparison.
                PrinterNfcInfo other = (PrinterNfcInfo) obj;
                if (deviceAddrType != other.deviceAddrType)
                    return false;
                if (!StringUtils.isEqual(deviceName, other.deviceName))
                    return false;
                if (!StringUtils.isEqual(deviceVersion, other.deviceVersion))
                    return false;
                if (!StringUtils.isEqual(softwareVersion, other.softwareVersion))
                    return false;
                if (!StringUtils.isEqual(deviceAddress, other.deviceAddress))
                    return false;
                if (deviceDPI != other.deviceDPI)
                    return false;
                if (deviceType != other.deviceType)
                    return false;
                if (deviceWidth != other.deviceWidth)
                    return false;
                if (!StringUtils.isEqual(manufacturer, other.manufacturer))
                    return false;
                if (!StringUtils.isEqual(seriesName, other.seriesName))
                    return false;
                if (!StringUtils.isEqual(devIntName, other.devIntName))
                    return false;
                if (peripheralFlags != other.peripheralFlags)
                    return false;
                if (hardwareFlags != other.hardwareFlags)
                    return false;
                if (softwareFlags != other.softwareFlags)
                    return false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            // extraData is left out of the string.
            return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI + ", deviceWidth=" + deviceWidth + ", manufacturer=" + manufacturer + ", seriesName=" + seriesName + ", devIntName=" + devIntName + ", peripheralFlags=" + peripheralFlags + ", hardwareFlags=" + hardwareFlags + ", softwareFlags=" + softwareFlags + "]";
        }

    }
}
