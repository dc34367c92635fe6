package com.syrovia.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙工具类：the system's Bluetooth adapter and paired devices, and which printers the app
 * supports. A printer is known by its name, "model-serial" such as "DP30S-20230001": the models
 * are listed in DzPrinter_support_printer_names (current, dual-mode printers) and
 * DzPrinter_legacy_printer_names (older, classic Bluetooth printers).
 */
@SuppressLint("MissingPermission")
public class BluetoothUtils {

    /**
     * 打印机系列
     */
    public enum PrinterType {
        None, // 不支持的设备
        Legacy, // 旧型号打印机
        Supported, // 支持的打印机
    }

    /**
     * 打印机的蓝牙连接方式
     */
    public enum DeviceType {
        None, // 不支持的设备
        Dual, // 双模（SPP + BLE）
        BLE, // 低功耗蓝牙
        SPP, // 经典蓝牙
        LSPP, // 旧型号打印机的经典蓝牙
    }

    /**
     * Whether name is one of the models in names (separated by ';', ',' or '|'): the name is the
     * model itself or the model followed by a character that is no letter or digit, ignoring case.
     * For example "DP30S-20230001" matches "DP30S;DP26" but not "DP30".
     */
    public static boolean nameMatches(String name, String names) {
        if (StringUtils.isEmpty(name)) return false;
        String deviceName = name.trim();
        for (String model : StringUtils.split(names)) {
            if (model.isEmpty() || !deviceName.regionMatches(true, 0, model, 0, model.length())) continue;
            if (deviceName.length() == model.length() || !Character.isLetterOrDigit(deviceName.charAt(model.length()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model in a printer name: its leading letters and digits ("DP30S-20230001" gives
     * "DP30S"); null for an empty name.
     */
    public static String normalizeName(String name) {
        if (StringUtils.isEmpty(name)) return null;
        String deviceName = name.trim();
        int end = 0;
        while (end < deviceName.length() && Character.isLetterOrDigit(deviceName.charAt(end))) end++;
        return deviceName.substring(0, end);
    }

    /**
     * The series of the printer with this name; None for any other device.
     */
    public static PrinterType getPrinterType(String name) {
        if (nameMatches(name, DzConfig.getString(R.string.DzPrinter_support_printer_names))) return PrinterType.Supported;
        if (nameMatches(name, DzConfig.getString(R.string.DzPrinter_legacy_printer_names))) return PrinterType.Legacy;
        return PrinterType.None;
    }

    /**
     * What a printer's name tells about it besides its series.
     */
    public static class PrinterInfo {
        /** The print resolution, in dots per inch (0 for a device that is no printer). */
        public int weight;
    }

    /**
     * getPrinterType(name), also telling in info the printer's resolution. The models carry no
     * resolution of their own, so every printer has the configured one (DzCommon_printer_default_dpi).
     */
    public static PrinterType getPrinterType(String name, PrinterInfo info) {
        PrinterType type = getPrinterType(name);
        info.weight = type == PrinterType.None ? 0 : DzConfig.getInt(R.string.DzCommon_printer_default_dpi);
        return type;
    }

    /**
     * How the printer with this name is connected. Legacy printers use classic Bluetooth (LSPP).
     * Current printers are dual-mode unless the system knows the paired device as classic only
     * (SPP) or low energy only (BLE). Other devices give None.
     */
    public static DeviceType getDeviceType(String name) {
        switch (getPrinterType(name)) {
            case Legacy:
                return DeviceType.LSPP;
            case Supported: {
                BluetoothDevice device = findBondedDevice(name, null);
                int type = device == null ? BluetoothDevice.DEVICE_TYPE_UNKNOWN : device.getType();
                if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) return DeviceType.SPP;
                if (type == BluetoothDevice.DEVICE_TYPE_LE) return DeviceType.BLE;
                return DeviceType.Dual;
            }
            default:
                return DeviceType.None;
        }
    }

    /**
     * The address type matching getDeviceType(name); null for a device that is no printer.
     */
    public static IDzPrinter.AddressType getAddressType(String name) {
        switch (getDeviceType(name)) {
            case Dual:
                return IDzPrinter.AddressType.DUAL;
            case BLE:
                return IDzPrinter.AddressType.BLE;
            case SPP:
            case LSPP:
                return IDzPrinter.AddressType.SPP;
            default:
                return null;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Whether the system has a paired device of this name; with an address, of this name and
     * address.
     */
    public static boolean isBonded(String name, String address) {
        return findBondedDevice(name, address) != null;
    }

    /**
     * The bond state (BluetoothDevice.BOND_NONE, BOND_BONDING or BOND_BONDED) of the device at
     * this MAC address. No adapter or an invalid address gives BOND_NONE.
     */
    public static int getBondState(String address) {
        if (findBondedDevice(null, address) != null) return BluetoothDevice.BOND_BONDED;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return BluetoothDevice.BOND_NONE;
        try {
            return adapter.getRemoteDevice(address).getBondState();
        } catch (SecurityException e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    /**
     * The paired devices of this name (all when name is null) as printer addresses. kind 2 keeps
     * only the printers the app supports; any other value keeps every device.
     */
    public static List<IDzPrinter.PrinterAddress> getDevices(String name, int kind) {
        List<IDzPrinter.PrinterAddress> result = new ArrayList<>();
        for (BluetoothDevice device : getBondedDevices()) {
            String deviceName = device.getName();
            if (name != null && !StringUtils.isSameName(name, deviceName)) continue;
            if (kind == 2 && getPrinterType(deviceName) == PrinterType.None) continue;
            IDzPrinter.AddressType type = getAddressType(deviceName);
            result.add(new IDzPrinter.PrinterAddress(deviceName, device.getAddress(), type == null ? IDzPrinter.AddressType.SPP : type));
        }
        return result;
    }

    /**
     * The paired device matching name and address, each ignored when null; names are compared
     * ignoring case, addresses ignoring case.
     */
    private static BluetoothDevice findBondedDevice(String name, String address) {
        if (name == null && address == null) return null;
        for (BluetoothDevice device : getBondedDevices()) {
            if (name != null && !StringUtils.isSameName(name, device.getName())) continue;
            if (address != null && !address.equalsIgnoreCase(device.getAddress())) continue;
            return device;
        }
        return null;
    }

    /**
     * The system's paired devices; none when there is no adapter, it is off or the app may not
     * read them.
     */
    private static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return Collections.emptySet();
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
        } catch (SecurityException e) {
            return Collections.emptySet();
        }
    }
}
