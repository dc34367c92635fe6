/*
 * Stands in for the printer SDK (its com.syrovia.printer.PrinterUtils) and for the Bluetooth label
 * printers it drives, neither of which this machine has. It implements the app's printer contracts
 * (IDzPrinter, NfcPrinter) with the members the app calls, and acts as three printers in reach:
 * DP30S-20230001 and DP26-20230002 (dual-mode) and DP30-20190003 (an older classic Bluetooth one),
 * named as DzPrinter_support_printer_names / DzPrinter_legacy_printer_names list their models.
 * A search finds the printers that are switched on; a connect reports Connecting, the printer's
 * parameters (onConnectStep) and Connected, or Connected2 when that printer is connected already
 * (a refresh); each printBitmap keeps the page as a PNG in getOutputDir() and reports StartCopy,
 * DataEnded and Success. Like a device, it answers after short delays, on the main thread.
 * A printer refuses a connection when its locate area does not match sLAAllowPattern, and one
 * switched off (Device.setSwitchedOn) drops its connection as if gone out of reach. The pages go to
 * the folder named by the system property printer.output.dir, else PrintedLabels in the app's
 * external files folder. A printer's Bluetooth pairing belongs to the system, not to this class:
 * the app lists only the printers the system has paired (BluetoothUtils.isBonded).
 */
package com.syrovia.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.syrovia.common.DzApplication;
import com.syrovia.data.PrintJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The printer SDK and its printers. Call it on the main thread; its events arrive there too.
 */
public class PrinterUtils implements NfcPrinter {
    private static final String TAG = "PrinterUtils";

    /** cancel(int) flag that stops a search. */
    private static final int CANCEL_DISCOVERY = 131072;
    /** sendCommand(int) code that ends a print job. */
    private static final int COMMAND_END_JOB = 256;

    /** Milliseconds a printer takes for each step. */
    private static final long CONNECT_TIME = 300;
    private static final long REFRESH_TIME = 50;
    private static final long SIGHTING_TIME = 200;
    private static final long SEARCH_TIME = 4000;
    private static final long NAME_SEARCH_TIME = 3000;
    private static final long COPY_START_TIME = 50;
    private static final long DATA_TIME = 150;
    private static final long PRINT_TIME = 400;

    /**
     * The Bluetooth transport chosen on the printer screen: true for low energy, false for classic.
     * Every printer here speaks both, so the choice changes nothing.
     */
    public static boolean bluetoothSwitchOn = false;

    /**
     * Pattern of the locate areas whose printers the cloud allows (from its hello answer). A
     * printer of another area is refused with ProgressInfo.DeviceLocateWrong. Empty allows all.
     */
    public static String sLAAllowPattern;

    /** Kept for the printers' online check, which these printers do not ask for. */
    private static byte[] sHelloToken;
    private static byte[] sLoginToken;

    private static final PrinterUtils sInstance = new PrinterUtils();

    public static PrinterUtils getInstance() {
        return sInstance;
    }

    public static IDzPrinter getDefaultPrinter() {
        return sInstance;
    }

    public static NfcPrinter getPrinter() {
        return sInstance;
    }

    /** A battery voltage in hundredths of a volt, e.g. 7.62 gives 762. */
    public static int toVoltageValue(double voltage) {
        return (int) (voltage * 100);
    }

    /** Connecting pairs an unpaired printer on its own. */
    public static boolean isAutoBonding() {
        return true;
    }

    /** The tokens of the cloud hello, with which printers are checked online. */
    public static void setCloudToken(byte[] helloToken, byte[] loginToken) {
        sHelloToken = helloToken == null ? null : helloToken.clone();
        sLoginToken = loginToken == null ? null : loginToken.clone();
    }

    /**
     * One printer in reach.
     */
    public static final class Device {
        public final String name;
        public final String macAddress;
        public final AddressType addressType;
        private final int rssi;
        private final char locateArea;
        private final double batteryVoltage;
        private boolean switchedOn = true;

        Device(String name, String macAddress, AddressType addressType, int rssi, char locateArea, double batteryVoltage) {
            this.name = name;
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.rssi = rssi;
            this.locateArea = locateArea;
            this.batteryVoltage = batteryVoltage;
        }

        public boolean isSwitchedOn() {
            return switchedOn;
        }

        /**
         * Switching a printer off drops its connection, failing a page it is printing, and takes it
         * out of a running search, as a printer gone out of reach would.
         */
        public void setSwitchedOn(boolean on) {
            if (switchedOn == on) return;
            switchedOn = on;
            if (!on) sInstance.onSwitchedOff(this);
        }

        PrinterAddress toAddress() {
            return new PrinterAddress(name, macAddress, addressType);
        }

        /**
         * What the printer tells on connecting. updateInfo copies maxSpeed into the locate area,
         * printHeightMm into the battery voltage, extraFlags into the battery count, sensorType into
         * the status (0 normal) and ribbonType into the charge state (0 not charging).
         */
        PrinterParam toParam() {
            String model = name.substring(0, name.indexOf('-'));
            PrinterParam p = new PrinterParam(2, name, "H1.2", "S2.6", macAddress, AddressType.getValue(addressType), 203, 384,
                    8, 15, 6, 3, 5, 2, 300, 0, 30, 0, new int[]{0, 1, 2, 3}, new int[]{0}, new int[]{0},
                    "Syrovia", model, model.toLowerCase(Locale.ROOT), 0, 0, 0, 0, 0);
            p.minSpeed = 48;
            p.maxSpeed = locateArea;
            p.printWidthMm = 32.0;
            p.printHeightMm = batteryVoltage;
            p.extraFlags = 2;
            p.sensorType = 0;
            p.ribbonType = 0;
            p.productModel = model;
            p.hardwareModel = model;
            p.firmwareVersion = "2.6.0";
            p.serialNumber = name.substring(name.indexOf('-') + 1);
            p.bluetoothName = name;
            return p;
        }
    }

    private final List<Device> devices = Collections.unmodifiableList(Arrays.asList(
            new Device("DP30S-20230001", "DC:0D:30:23:00:01", AddressType.DUAL, -52, 'A', 8.05),
            new Device("DP26-20230002", "DC:0D:30:23:00:02", AddressType.DUAL, -67, 'A', 7.62),
            new Device("DP30-20190003", "DC:0D:30:19:00:03", AddressType.SPP, -84, 'A', 7.31)));

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Tokens of the pending events of a search, of the link and of the page being printed. */
    private final Object searchEvents = new Object();
    private final Object linkEvents = new Object();
    private final Object pageEvents = new Object();

    private Context context;
    private PrinterEventListener listener;
    /** Android log priority from which this class logs (Log.INFO etc.); 0 logs everything. */
    private int logLevel;

    private Device linked; // the printer connecting or connected
    private PrinterAddress linkAddress; // the address asked for
    private PrinterState state = PrinterState.Disconnected;
    private PrinterParam param = emptyParam(null);

    private boolean searching;
    private final List<Device> sighted = new ArrayList<>();

    private PrintData pageInPrint;
    private int lastPageKey;

    private PrinterUtils() {
    }

    /** The printers in reach. */
    public List<Device> getDevices() {
        return devices;
    }

    /**
     * The folder of the printed pages: the system property printer.output.dir, else PrintedLabels
     * in the app's external files folder.
     */
    public File getOutputDir() {
        String dir = System.getProperty("printer.output.dir");
        if (dir != null && !dir.isEmpty()) return new File(dir);
        Context ctx = context != null ? context : DzApplication.getContext();
        File external = ctx.getExternalFilesDir("PrintedLabels");
        return external != null ? external : new File(ctx.getFilesDir(), "PrintedLabels");
    }

    @Override
    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** Drops the link and the search without reporting, and forgets the listener. */
    @Override
    public void quit() {
        handler.removeCallbacksAndMessages(null);
        searching = false;
        sighted.clear();
        pageInPrint = null;
        linked = null;
        linkAddress = null;
        state = PrinterState.Disconnected;
        param = emptyParam(null);
        listener = null;
    }

    @Override
    public PrinterState getState() {
        return state;
    }

    /** Registers the listener of every printer event. */
    @Override
    public boolean startDiscovery(Context ctx, PrinterEventListener l) {
        context = ctx == null ? null : ctx.getApplicationContext();
        listener = l;
        return true;
    }

    /**
     * Searches for printers: reports Start, each switched-on printer as it is seen (Info, with its
     * signal), and Success when the search ends.
     */
    public boolean startDiscovery(final AddressType type) {
        if (listener == null) return false;
        handler.removeCallbacksAndMessages(searchEvents);
        searching = true;
        sighted.clear();
        post(searchEvents, 0, () -> deviceProgress(null, GeneralProgress.Start));
        for (int i = 0; i < devices.size(); i++) {
            final Device device = devices.get(i);
            post(searchEvents, SIGHTING_TIME * (i + 1), () -> {
                if (!device.switchedOn) return;
                sighted.add(device);
                deviceProgress(new PrinterAddressWithRssi(device.toAddress(), type, device.rssi), GeneralProgress.Info);
            });
        }
        post(searchEvents, SEARCH_TIME, () -> {
            searching = false;
            deviceProgress(null, GeneralProgress.Success);
        });
        return true;
    }

    /** Flag 131072 stops a running search, which then reports Cancelled. */
    public void cancel(int flags) {
        if ((flags & CANCEL_DISCOVERY) == 0 || !searching) return;
        handler.removeCallbacksAndMessages(searchEvents);
        searching = false;
        post(searchEvents, 0, () -> deviceProgress(null, GeneralProgress.Cancelled));
    }

    /**
     * Connects to the printer at the address (by its MAC, else by its name). Connecting to the
     * connected printer again reports Connected2; another connected printer is disconnected first.
     * No printer answering ends in Disconnected.
     */
    @Override
    public boolean connect(PrinterAddress address) {
        if (address == null) return false;
        final Device device = find(address.macAddress, address.shownName);
        if (device != null && device == linked) {
            if (state == PrinterState.Connected) {
                final PrinterAddress target = linkAddress;
                post(linkEvents, REFRESH_TIME, () -> stateChanged(target, PrinterState.Connected2));
            }
            return true;
        }
        if (state != PrinterState.Disconnected) disconnect();

        final PrinterAddress target = device != null ? device.toAddress() : address;
        linked = device;
        linkAddress = target;
        state = PrinterState.Connecting;
        param = emptyParam(target);
        post(linkEvents, 0, () -> {
            connectProgress(target, GeneralProgress.Start);
            stateChanged(target, PrinterState.Connecting);
        });
        post(linkEvents, CONNECT_TIME, () -> {
            if (device == null || !device.switchedOn) {
                dropLink(GeneralProgress.Timeout);
            } else if (!isAreaAllowed(device)) {
                if (listener != null) listener.onAdapterProgress(ProgressInfo.DeviceLocateWrong, target);
                dropLink(GeneralProgress.Failed);
            } else {
                PrinterParam oldParam = param;
                param = device.toParam();
                state = PrinterState.Connected;
                if (listener instanceof ExtendedPrinterListener) ((ExtendedPrinterListener) listener).onConnectStep(target, oldParam, param);
                connectProgress(target, GeneralProgress.Success);
                stateChanged(target, PrinterState.Connected);
            }
        });
        return true;
    }

    /**
     * Connects to the printer whose name is in the text (a scanned printer code): reports Start,
     * then Success with its address, or Timeout when no such printer is switched on.
     */
    @Override
    public boolean connectByName(final String text, final ProgressCallback callback) {
        Device found = null;
        for (Device device : devices) {
            if (device.switchedOn && text != null && text.toUpperCase(Locale.ROOT).contains(device.name.toUpperCase(Locale.ROOT))) found = device;
        }
        final Device device = found;
        post(linkEvents, 0, () -> {
            if (callback != null) callback.onProgress(GeneralProgress.Start, text);
        });
        post(linkEvents, device == null ? NAME_SEARCH_TIME : SIGHTING_TIME, () -> {
            if (device == null) {
                if (callback != null) callback.onProgress(GeneralProgress.Timeout, text);
            } else {
                connect(device.toAddress());
                if (callback != null) callback.onProgress(GeneralProgress.Success, device.toAddress());
            }
        });
        return true;
    }

    /** Disconnects the printer connecting or connected; a page it prints fails. */
    @Override
    public void disconnect() {
        if (state == PrinterState.Disconnected) return;
        dropLink(GeneralProgress.Success);
    }

    @Override
    public boolean writeData(byte[] data) {
        return state == PrinterState.Connected && data != null;
    }

    /**
     * Prints the page on the connected printer. The page is saved as a PNG before this returns, so
     * the caller may recycle the bitmap once DataEnded arrives. Then, for each copy (PRINT_COPIES,
     * default 1), StartCopy with the copy number; DataEnded with the page's key once its data is
     * sent; and Success with the number of copies. Without a connected printer, or while another
     * page prints, the page fails (Disconnected or IsPrinting).
     */
    @Override
    public boolean printBitmap(Bitmap bitmap, Bundle options) {
        final PrinterAddress target = linkAddress;
        if (state != PrinterState.Connected || linked == null) {
            final PrintData data = new PrintData(bitmap, options);
            post(pageEvents, 0, () -> printProgress(target, data, PrintProgress.Failed, PrintFailReason.Disconnected));
            return false;
        }
        if (pageInPrint != null) {
            final PrintData data = new PrintData(bitmap, options);
            post(pageEvents, 0, () -> printProgress(target, data, PrintProgress.Failed, PrintFailReason.IsPrinting));
            return false;
        }

        final int copies = Math.max(1, options == null ? 1 : options.getInt("PRINT_COPIES", 1));
        final int pageKey = ++lastPageKey;
        File page = savePage(bitmap, pageKey);
        final PrintData data = new PrintData(page, options, copies, pageKey);
        final PrintJob.PrintTask task = new PrintJob.PrintTask(data);
        pageInPrint = data;

        long time = 0;
        for (int copy = 1; copy <= copies; copy++) {
            final int copyNo = copy;
            time += COPY_START_TIME;
            post(pageEvents, time, () -> {
                if (copyNo == 1) taskProgress(task, GeneralProgress.Start);
                printProgress(target, data, PrintProgress.StartCopy, copyNo);
            });
            if (copy == 1) {
                time += DATA_TIME;
                post(pageEvents, time, () -> {
                    taskProgress(task, GeneralProgress.Success);
                    printProgress(target, data, PrintProgress.DataEnded, pageKey);
                });
            }
            time += PRINT_TIME;
        }
        post(pageEvents, time, () -> {
            pageInPrint = null;
            printProgress(target, data, PrintProgress.Success, copies);
        });
        return true;
    }

    /** Code 256 ends the print job: the printer feeds out the last label. */
    public boolean sendCommand(int command) {
        return command == COMMAND_END_JOB && state == PrinterState.Connected;
    }

    /**
     * The printer of this name (any printer when name is null): with connectedOnly the connected
     * one, else one that is switched on. null when there is none.
     */
    public PrinterAddress findPrinter(String name, boolean connectedOnly) {
        for (Device device : devices) {
            if (name != null && !name.equalsIgnoreCase(device.name)) continue;
            if (connectedOnly ? device == linked && state == PrinterState.Connected : device.switchedOn) return device.toAddress();
        }
        return null;
    }

    @Override
    public boolean supportsAddressType(AddressType addressType) {
        return AddressType.isBluetooth(addressType);
    }

    /**
     * An NFC tag of a printer (see PrinterNfcInfo.parseFromNfcIntent) is reported through
     * onDeviceProgress, which connects it.
     */
    @Override
    public boolean handleNfcIntent(Intent intent) {
        final PrinterNfcInfo info = PrinterNfcInfo.parseFromNfcIntent(intent);
        if (info == null) return false;
        post(linkEvents, 0, () -> deviceProgress(info.toPrinterAddress(), info));
        return true;
    }

    /** The connected printer's parameters; while none is connected, those of no printer. */
    @Override
    public PrinterParam getParam() {
        return param;
    }

    private void onSwitchedOff(Device device) {
        if (device == linked && state != PrinterState.Disconnected) dropLink(GeneralProgress.Timeout);
        if (searching && sighted.remove(device)) {
            final PrinterAddressWithRssi lost = new PrinterAddressWithRssi(device.toAddress(), device.addressType, null);
            post(searchEvents, 0, () -> deviceProgress(lost, GeneralProgress.Timeout));
        }
    }

    /**
     * Ends the link at once: a page in print fails as Disconnected, then Disconnected is reported,
     * with progress as the end of the connect (no answer, refused) or of the disconnect (after
     * its Start).
     */
    private void dropLink(final GeneralProgress progress) {
        final PrinterAddress target = linkAddress;
        final boolean connecting = state == PrinterState.Connecting;
        final PrintData page = pageInPrint;
        handler.removeCallbacksAndMessages(pageEvents);
        handler.removeCallbacksAndMessages(linkEvents);
        pageInPrint = null;
        linked = null;
        linkAddress = null;
        state = PrinterState.Disconnected;
        param = emptyParam(null);
        post(linkEvents, 0, () -> {
            if (page != null) printProgress(target, page, PrintProgress.Failed, PrintFailReason.Disconnected);
            if (!connecting) disconnectProgress(target, GeneralProgress.Start);
            stateChanged(target, PrinterState.Disconnected);
            if (connecting) {
                connectProgress(target, progress);
            } else {
                disconnectProgress(target, progress);
            }
        });
    }

    private boolean isAreaAllowed(Device device) {
        String pattern = sLAAllowPattern;
        return pattern == null || pattern.isEmpty() || Pattern.matches(pattern, String.valueOf(device.locateArea));
    }

    private Device find(String macAddress, String name) {
        for (Device device : devices) {
            if (macAddress != null && !macAddress.isEmpty() ? device.macAddress.equalsIgnoreCase(macAddress) : device.name.equalsIgnoreCase(name)) {
                return device;
            }
        }
        return null;
    }

    private File savePage(Bitmap bitmap, int pageKey) {
        File dir = getOutputDir();
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        File file = new File(dir, String.format(Locale.ROOT, "%s_%s_%03d.png", time, linked.name, pageKey));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return file;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (logLevel <= Log.INFO) Log.i(TAG, "printed " + bitmap.getWidth() + "x" + bitmap.getHeight() + " on " + linked.name + ": " + file);
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + file + ": " + e);
        }
        return file;
    }

    private static PrinterParam emptyParam(PrinterAddress address) {
        return new PrinterParam(0, address == null ? null : address.shownName, null, null, address == null ? null : address.macAddress,
                address == null ? 0 : AddressType.getValue(address.addressType), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null,
                null, null, null, 0, 0, 0, 0, 0);
    }

    private void post(Object token, long delay, Runnable event) {
        handler.postAtTime(event, token, SystemClock.uptimeMillis() + delay);
    }

    private void stateChanged(PrinterAddress address, PrinterState newState) {
        if (listener != null) listener.onStateChanged(address, newState);
    }

    private void deviceProgress(PrinterAddress address, Object info) {
        if (listener != null) listener.onDeviceProgress(address, info);
    }

    private void printProgress(PrinterAddress address, PrintData data, PrintProgress progress, Object extra) {
        if (listener != null) listener.onPrintProgress(address, data, progress, extra);
    }

    private void taskProgress(PrintJob.PrintTask task, GeneralProgress progress) {
        if (listener instanceof ExtendedPrinterListener) ((ExtendedPrinterListener) listener).onTaskProgress(task, progress);
    }

    private void connectProgress(PrinterAddress address, GeneralProgress progress) {
        if (listener instanceof ExtendedPrinterListener) ((ExtendedPrinterListener) listener).onConnectProgress(address, progress);
    }

    private void disconnectProgress(PrinterAddress address, GeneralProgress progress) {
        if (listener instanceof ExtendedPrinterListener) ((ExtendedPrinterListener) listener).onDisconnectProgress(address, progress);
    }
}
