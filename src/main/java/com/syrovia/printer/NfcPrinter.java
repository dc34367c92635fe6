/*
 * Extends the printer contract with NFC intent handling, a check on supported connection types,
 * and access to the current PrinterParam. PrinterParam is a mutable holder of printer settings:
 * only its constructor and setters copy the supported-value arrays, and its equals compares almost
 * every field. PrinterAddressWithRssi adds a signal strength and a separate requested type to an
 * address, plus static helpers that sort RSSI values into coarse levels. ExtendedPrinterListener
 * adds task, connect, connect-step and disconnect callbacks to the basic event listener.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.data.PrintJob;

import java.util.Arrays;

/**
 * NFC 打印机接口。
 */
@SuppressLint({"MissingPermission", "DefaultLocale"})
public interface NfcPrinter extends IDzPrinter
{
    /**
     * 判断给定的连接方式是否支持。
     *
     * @param addressType
     *            要判断的连接方式。
     * @return 是否支持的连接方式。
     */
    boolean supportsAddressType(final AddressType addressType);

    /**
     * 处理 NFC 识别消息。
     *
     * @param intent
     *            NFC 识别消息。
     * @return 是否处理了 NFC 识别消息。
     */
    boolean handleNfcIntent(Intent intent);

    /**
     * 获取当前打印机的属性参数。
     *
     * @return 当前打印机的属性参数。
     */
    PrinterParam getParam();

    /**
     * 精简打印机的属性参数。
     */
    public static class PrinterParam implements Cloneable
    {
        /**
         * 打印机设备类型。
         */
        public int deviceType;

        /**
         * 打印机设备名称。
         */
        public String deviceName;

        /**
         * 打印机设备硬件版本号。
         */
        public String deviceVersion;

        /**
         * 打印机设备软件版本号。
         */
        public String softwareVersion;

        /**
         * 打印机无线连接地址。
         */
        public String deviceAddress;

        /**
         * 打印机无线连接类型。
         *
         * @see #deviceAddress
         * @see AddressType#fromValue(int)
         */
        public int deviceAddrType;

        /**
         * 打印机设备分辨率。
         */
        public int printerDPI;

        /**
         * 打印机设备打印宽度。
         */
        public int printerWidth;

        /**
         * 打印机最小打印速度。
         */
        public int minSpeed;

        /**
         * 打印机最大打印速度。
         */
        public int maxSpeed;

        /**
         * 打印机当前打印浓度。
         */
        public int printDarkness;

        /**
         * 打印机能够调整的浓度级数。
         */
        public int darknessCount;

        /**
         * 打印机比较适合的浓度。
         */
        public int darknessMinSuggested;

        /**
         * 打印机当前打印速度。
         */
        public int printSpeed;

        /**
         * 打印机能够调整的速度级数。
         */
        public int speedCount;

        /**
         * 打印机当前定位方式。
         */
        public int gapType;

        /**
         * 打印机当前定位长度。
         */
        public int gapLength;

        /**
         * 打印机当前电机模式。
         */
        public int motorMode;

        /**
         * 打印机自动关机时间（分钟）。
         */
        public int autoPowerOffMins;

        /**
         * 打印机当前语言。
         */
        public int language;

        /**
         * 打印机支持的定位方式。
         */
        public int[] supportedGapTypes;

        /**
         * 打印机支持的电机模式。
         */
        public int[] supportedMotorModes;

        /**
         * 打印机支持的语言。
         */
        public int[] supportedLanguages;

        /**
         * 打印机设备制造商
         */
        public String manufacturer;

        /**
         * 打印机设备系列名
         */
        public String seriesName;

        /**
         * 主控芯片开发名
         */
        public String devIntName;

        /**
         * 打印机设备外设标志
         */
        public int peripheralFlags;

        /**
         * 打印机设备硬件标志
         */
        public int hardwareFlags;

        /**
         * 打印机设备软件标志
         */
        public int softwareFlags;

        /**
         * 打印机固件属性标志
         */
        public int attributeFlags;

        /**
         * 打印机固件升级完整性CRC值
         */
        public int upgradeCRC;

        /**
         * 扩展属性
         */
        public boolean isLabelSensorEnabled;
        /**
         * The constructor does not set this field or any field declared after it. They keep their
         * defaults of false, 0 or null until assigned directly, and equals still compares them.
         */
        public boolean isRibbonSensorEnabled;
        public boolean isAutoCalibrate;

        /**
         * Both millimetre values are compared in equals with an exact !=, with no tolerance.
         */
        public double printWidthMm; // 标签宽度
        public double printHeightMm; // 标签高度

        public int rotationMode; // 打印方向
        public int labelDensity;
        public int ribbonType; // 碳带类型

        public int sensorType; // 传感器类型

        public int extraFlags; // 附加标志

        /**
         * 扩展属性
         */
        public String hardwareModel; // 硬件型号
        /**
         * Like hardwareModel, these strings start as null, and StringUtils.isEqual compares them
         * in equals.
         */
        public String firmwareVersion; // 固件版本
        public String buildDate; // 固件生成时间
        public String bootloaderVersion; // Boot程序版本
        public String customerCode; // 客户代码
        public int memorySize; // 内部内存
        public int flashSize; // 内部闪存

        public int cutterMode; // 切刀模式
        public int cutterCount; // 切刀数量

        public int peelerMode; // 剥离模式

        /**
         * 扩展属性
         */
        public String productModel; // 产品型号
        public String productCode; // 产品代码
        public String bluetoothName; // 蓝牙名
        public String serialNumber; // 设备编号
        public String wifiName; // Wifi名

        /**
         * 构造对象。
         */
        public PrinterParam(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth, int printDarkness, int darknessCount, int darknessMinSuggested, int printSpeed, int speedCount, int gapType, int gapLength, int motorMode, int autoPowerOffMins, int language, int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, int attributeFlags, int upgradeCRC)
        {
            // The deviceDPI and deviceWidth parameters are stored as printerDPI and printerWidth.
            // minSpeed and maxSpeed have no parameter and stay 0.
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.printerDPI = deviceDPI;
            this.printerWidth = deviceWidth;
            this.printDarkness = printDarkness;
            this.darknessCount = darknessCount;
            this.darknessMinSuggested = darknessMinSuggested;
            this.printSpeed = printSpeed;
            this.speedCount = speedCount;
            this.gapType = gapType;
            this.gapLength = gapLength;
            this.motorMode = motorMode;
            this.autoPowerOffMins = autoPowerOffMins;
            this.language = language;
            // The arrays go through the setters, so the caller's arrays are copied, and null or
            // empty input becomes a zero-length array. Right after construction these fields are
            // therefore never null.
            setSupportedGapTypes(supportedGapTypes);
            setSupportedMotorModes(supportedMotorModes);
            setSupportedLanguages(supportedLanguages);
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.attributeFlags = attributeFlags;
            this.upgradeCRC = upgradeCRC;
        }

        /**
         * Only the high nibble is kept, unless it is 0xF, in which case the whole value is
         * returned. For example, 0x23 gives 0x20, while 0xF3 stays 0xF3.
         */
        public static int maskDeviceType(final int deviceType)
        {
            int typeMask = deviceType & 0xF0;
            if (typeMask == 0xF0)
            {
                return deviceType;
            }

            return typeMask;
        }

        @Override
        public PrinterParam clone()
        {
            try
            {
                // This is a shallow copy, so the three int arrays are shared with the original.
                // Calling a setter on either object gives that object a fresh copy and breaks the
                // sharing.
                return (PrinterParam) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        public void setSupportedGapTypes(int[] t)
        {
            // A non-empty input is copied element by element, so later changes to the caller's
            // array do not reach this object. The two sibling setters follow the same rule.
            if (t != null && t.length > 0)
            {
                supportedGapTypes = new int[t.length];
                System.arraycopy(t, 0, supportedGapTypes, 0, t.length);
            }
            else
                supportedGapTypes = new int[0];
        }

        public void setSupportedLanguages(int[] l)
        {
            if (l != null && l.length > 0)
            {
                supportedLanguages = new int[l.length];
                System.arraycopy(l, 0, supportedLanguages, 0, l.length);
            }
            else
                supportedLanguages = new int[0];
        }

        public void setSupportedMotorModes(int[] m)
        {
            if (m != null && m.length > 0)
            {
                supportedMotorModes = new int[m.length];
                System.arraycopy(m, 0, supportedMotorModes, 0, m.length);
            }
            else
                supportedMotorModes = new int[0];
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
                // Any other type throws ClassCastException, which is caught and turned into false.
                // The arrays are compared by content with Arrays.equals, so two different arrays
                // holding the same values are equal.
                PrinterParam other = (PrinterParam) obj;
                if (deviceType != other.deviceType)
                    return false;
                if (!StringUtils.isEqual(deviceName, other.deviceName))
                    return false;
                if (!StringUtils.isEqual(deviceVersion, other.deviceVersion))
                    return false;
                if (!StringUtils.isEqual(softwareVersion, other.softwareVersion))
                    return false;
                if (!StringUtils.isEqual(deviceAddress, other.deviceAddress))
                    return false;
                if (deviceAddrType != other.deviceAddrType)
                    return false;
                if (printerDPI != other.printerDPI)
                    return false;
                if (printerWidth != other.printerWidth)
                    return false;
                if (minSpeed != other.minSpeed)
                    return false;
                if (maxSpeed != other.maxSpeed)
                    return false;
                if (printDarkness != other.printDarkness)
                    return false;
                if (darknessCount != other.darknessCount)
                    return false;
                if (darknessMinSuggested != other.darknessMinSuggested)
                    return false;
                if (printSpeed != other.printSpeed)
                    return false;
                if (speedCount != other.speedCount)
                    return false;
                if (gapType != other.gapType)
                    return false;
                if (gapLength != other.gapLength)
                    return false;
                if (motorMode != other.motorMode)
                    return false;
                if (autoPowerOffMins != other.autoPowerOffMins)
                    return false;
                if (language != other.language)
                    return false;
                if (!Arrays.equals(supportedGapTypes, other.supportedGapTypes))
                    return false;
                if (!Arrays.equals(supportedMotorModes, other.supportedMotorModes))
                    return false;
                if (!Arrays.equals(supportedLanguages, other.supportedLanguages))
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
                if (attributeFlags != other.attributeFlags)
                    return false;
                if (upgradeCRC != other.upgradeCRC)
                    return false;
                if (isLabelSensorEnabled != other.isLabelSensorEnabled)
                    return false;
                if (isRibbonSensorEnabled != other.isRibbonSensorEnabled)
                    return false;
                if (isAutoCalibrate != other.isAutoCalibrate)
                    return false;
                // Exact double comparison: two values that differ only by rounding make the
                // objects unequal.
                if (printWidthMm != other.printWidthMm)
                    return false;
                if (printHeightMm != other.printHeightMm)
                    return false;
                if (!StringUtils.isEqual(productModel, other.productModel))
                    return false;
                if (!StringUtils.isEqual(hardwareModel, other.hardwareModel))
                    return false;
                if (!StringUtils.isEqual(firmwareVersion, other.firmwareVersion))
                    return false;
                if (!StringUtils.isEqual(buildDate, other.buildDate))
                    return false;
                if (!StringUtils.isEqual(bootloaderVersion, other.bootloaderVersion))
                    return false;
                if (!StringUtils.isEqual(customerCode, other.customerCode))
                    return false;
                if (cutterMode != other.cutterMode)
                    return false;
                if (cutterCount != other.cutterCount)
                    return false;
                if (peelerMode != other.peelerMode)
                    return false;
                if (!StringUtils.isEqual(productCode, other.productCode))
                    return false;
                if (!StringUtils.isEqual(bluetoothName, other.bluetoothName))
                    return false;
                if (!StringUtils.isEqual(serialNumber, other.serialNumber))
                    return false;
                if (!StringUtils.isEqual(wifiName, other.wifiName))
                    return false;
                if (memorySize != other.memorySize)
                    return false;
                if (flashSize != other.flashSize)
                    return false;
                // rotationMode, labelDensity, ribbonType, sensorType and extraFlags are compared
                // last. memorySize and flashSize come just before them, but peelerMode and the
                // strings are compared earlier.
                if (rotationMode != other.rotationMode)
                    return false;
                if (labelDensity != other.labelDensity)
                    return false;
                if (ribbonType != other.ribbonType)
                    return false;
                if (sensorType != other.sensorType)
                    return false;
                if (extraFlags != other.extraFlags)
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
            // The flag fields, the connection type and the CRC are printed in hex through
            // ByteUtils. minSpeed, maxSpeed and every field declared after upgradeCRC are left
            // out.
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + ByteUtils.toHexString(deviceAddrType, true, DzArrays.HexSeperator.WithOx) + ", printerDPI=" + printerDPI + ", printerWidth=" + printerWidth + ", printDarkness=" + printDarkness + ", darknessCount=" + darknessCount + ", darknessMinSuggested=" + darknessMinSuggested + ", printSpeed=" + printSpeed + ", speedCount=" + speedCount + ", gapType=" + gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes) + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes) + ", supportedLanguages=" + Arrays.toString(supportedLanguages) + ", manufacturer=" + manufacturer + ", seriesName = " + seriesName + ", devIntName = " + devIntName + ", peripheralFlags = " + ByteUtils.toHexString(peripheralFlags, true, DzArrays.HexSeperator.WithOx) + ", hardwareFlags = " + ByteUtils.toHexString(hardwareFlags, true, DzArrays.HexSeperator.WithOx) + ", softwareFlags = " + ByteUtils.toHexString(softwareFlags, true, DzArrays.HexSeperator.WithOx) + ", attributeFlags = " + ByteUtils.toHexString(attributeFlags, true, DzArrays.HexSeperator.WithOx) + ", upgradeCRC = " + ByteUtils.toHexString(upgradeCRC, true, DzArrays.HexSeperator.WithOx) + "]";
        }

    }

    /**
     * 带信号强度的打印机地址。
     */
    public static class PrinterAddressWithRssi extends PrinterAddress
    {
        /**
         * 信号强度，为空表示信号强度未知。
         */
        public final Integer rssi;
        /**
         * This is separate from the inherited addressType, which is what the base equals and
         * hashCode use. type only matters when two PrinterAddressWithRssi instances are compared.
         */
        public final AddressType type;

        public PrinterAddressWithRssi(IDzPrinter.PrinterAddress printerAddress)
        {
            // The copy uses the source's addressType for both the base type and type, and sets
            // rssi to null, which means the signal strength is unknown.
            this(printerAddress, printerAddress.addressType, null);
        }

        public PrinterAddressWithRssi(final IDzPrinter.PrinterAddress printerAddress, final IDzPrinter.AddressType reqType, final Integer rssi)
        {
            // The base keeps the source's original addressType, and reqType is stored only in
            // type.
            super(printerAddress.shownName, printerAddress.macAddress, printerAddress.addressType);

            this.type = reqType;
            this.rssi = rssi;
        }

        public PrinterAddressWithRssi(final PrinterAddressWithRssi another, final AddressType reqType)
        {
            // Unlike the constructor above, reqType replaces the base addressType here, while type
            // is copied from another.
            super(another.shownName, another.macAddress, reqType);

            this.type = another.type;
            this.rssi = another.rssi;
        }

        public PrinterAddressWithRssi(final PrinterAddressWithRssi another, final Integer rssi)
        {
            // Name, MAC, base type and requested type are all copied; only the signal strength is
            // replaced.
            super(another.shownName, another.macAddress, another.addressType);

            this.type = another.type;
            this.rssi = rssi;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;

            // The base check compares addressType and MAC; for a String argument it compares only
            // the MAC. Only after it passes do the subclass fields matter.
            if (!super.equals(obj))
                return false;

            try
            {
                if (obj instanceof PrinterAddressWithRssi)
                {
                    PrinterAddressWithRssi other = (PrinterAddressWithRssi) obj;
                    if (this.type != other.type)
                        return false;

                    // Two null RSSIs are equal. A null RSSI against a value is not equal, and
                    // Integer.equals compares by value.
                    if (rssi == null)
                        return other.rssi == null;
                    if (other.rssi == null)
                        return false;

                    return this.rssi.equals(other.rssi);
                }
                else if (obj instanceof PrinterAddress)
                {
                    // A plain PrinterAddress that passed the base check is equal, whatever type
                    // and rssi hold here.
                    return true;
                }
                else if (obj instanceof String)
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Null, positive or below -90 gives 0; -90 to -76 gives 1; -75 to -61 gives 2; -60 to 0
         * gives 3. For example, -70 fails the -75 test, passes the -60 test, and gives 2.
         */
        public static int rssiLevel(final Integer rssi)
        {
            if (rssi == null || rssi > 0 || rssi < -90)
                return 0;
            else if (rssi < -75)
                return 1;
            else if (rssi < -60)
                return 2;
            return 3;
        }

        /**
         * Null, zero or positive, and anything below -125 give -1. The scale then runs from 0
         * (-125 to -111) up to 5 (-50 to -1) in steps of 15. For example, -70 gives 3 and -50
         * gives 5.
         */
        public static int rssiToScale(Integer rssi)
        {
            if (rssi == null)
                return -1;
            if (rssi >= 0)
                return -1;
            if (rssi < -125)
                return -1;
            if (rssi < -110)
                return 0;
            if (rssi < -95)
                return 1;
            if (rssi < -80)
                return 2;
            if (rssi < -65)
                return 3;
            if (rssi < -50)
                return 4;
            return 5;
        }

        public int getSignalLevel()
        {
            // The signal level uses the four-step rssiLevel scale (0 to 3), not rssiToScale.
            return rssiLevel(rssi);
        }

        @Override
        public String toString()
        {
            // The string is labelled "PrinterAddress" and leaves out the requested type.
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + ", rssi=" + rssi + "]";
        }
    }

    /**
     * 打印机、蓝牙设备活动事件监听器。 也用于扫描阶段的事件反馈。
     */
    public interface ExtendedPrinterListener extends PrinterEventListener
    {
        /**
         * 打印任务事件回调。
         *
         * @param printTask
         *            打印任务参数。
         * @param progress
         *            打印任务进度。
         */
        void onTaskProgress(PrintJob.PrintTask printTask, GeneralProgress progress);

        /**
         * 连接打印机进度。
         *
         * @param address
         *            打印机地址。
         * @param progress
         *            当前连接进度。
         */
        void onConnectProgress(PrinterAddress address, GeneralProgress progress);

        /**
         * 连接打印机进度(细节)。
         *
         * @param address
         *            打印机地址。
         * @param oldParam
         *            打印机参数。
         * @param newParam
         *            打印机参数。
         */
        void onConnectStep(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

        /**
         * 断开连接进度。
         *
         * @param address
         *            打印机地址。
         * @param progress
         *            当前连接进度。
         */
        void onDisconnectProgress(PrinterAddress address, GeneralProgress progress);
    }
}
