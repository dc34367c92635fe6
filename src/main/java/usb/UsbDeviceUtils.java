package usb;

import android.hardware.usb.UsbDevice;

/**
 * USB 设备工具类。
 */
public class UsbDeviceUtils {
    /**
     * The address of a USB printer: the device's node path, e.g. "/dev/bus/usb/001/002", which
     * tells attached devices apart. null gives null.
     */
    public static String getAddress(UsbDevice device) {
        return device == null ? null : device.getDeviceName();
    }
}
