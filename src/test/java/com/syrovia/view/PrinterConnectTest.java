package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.common.DzApplication;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import printeritem.SearchedDeviceItem;

/** The printer screen and the printer manager over the printer stand-in: search, connect, reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class PrinterConnectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CmActivity home;

    /** The phone as the printer screen needs it: permissions, Bluetooth and location on, the stand-in's printers paired. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setLocationEnabled(true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<>();
        for (PrinterUtils.Device printer : PrinterUtils.getInstance().getDevices()) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer.macAddress);
            Shadows.shadowOf(device).setName(printer.name);
            Shadows.shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            paired.add(device);
        }
        Shadows.shadowOf(adapter).setBondedDevices(paired);

        home = Robolectric.buildActivity(CmActivity.class).setup().get();
        DzPrinterManager.start(home, folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        DzPrinterManager.release();
    }

    private static void idle(long seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static DzListViewActivity openPrinterScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PrinterActivity.start(app, null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DzListViewActivity.class, started).setup().get();
    }

    private static List<String> foundPrinters(DzListViewActivity activity) {
        ListAdapter adapter = activity.listView.getAdapter();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchedDeviceItem) found.add(((SearchedDeviceItem) adapter.getItem(i)).printerInfo.mDeviceName);
        }
        return found;
    }

    @Test
    public void findsPrintersAndConnectsTheChosenOne() {
        Application app = RuntimeEnvironment.getApplication();
        DzListViewActivity activity = openPrinterScreen();
        idle(5);

        // The search lists the paired printers by signal, the strongest first.
        assertEquals(List.of("DP30S-20230001", "DP26-20230002", "DP30-20190003"), foundPrinters(activity));

        ListAdapter adapter = activity.listView.getAdapter();
        int chosen = 0;
        while (!(adapter.getItem(chosen) instanceof SearchedDeviceItem
                && ((SearchedDeviceItem) adapter.getItem(chosen)).printerInfo.mDeviceName.equals("DP26-20230002"))) chosen++;
        View row = adapter.getView(chosen, null, activity.listView);
        activity.listView.performItemClick(row, chosen, adapter.getItemId(chosen));
        idle(2);

        assertEquals(IDzPrinter.PrinterState.Connected, DzPrinterManager.getPrinterState());
        assertEquals("DP26-20230002", DzPrinterManager.getCurrentPrinter().mDeviceName);
        assertTrue(activity.isFinishing());

        // Remembered: the connect history read back as at the next start names it first.
        DzPrinterInfo.init(app, folder.getRoot().getPath());
        DzPrinterInfo last = DzPrinterInfo.getLastPrinterInfo();
        assertEquals("DP26-20230002", last.mDeviceName);
        assertEquals("DC:0D:30:23:00:02", last.mDeviceAddress);
    }

    @Test
    public void aPrinterGoneOutOfReachLeavesTheList() {
        DzListViewActivity activity = openPrinterScreen();
        idle(1);
        assertEquals(3, foundPrinters(activity).size());

        PrinterUtils.Device gone = PrinterUtils.getInstance().getDevices().get(1);
        gone.setSwitchedOn(false);
        try {
            idle(1);
            assertEquals(List.of("DP30S-20230001", "DP30-20190003"), foundPrinters(activity));
        } finally {
            gone.setSwitchedOn(true);
        }
    }

    @Test
    public void reconnectsTheLastPrinterAtTheNextStart() {
        PrinterUtils.Device printer = PrinterUtils.getInstance().getDevices().get(0);
        DzPrinterManager.connect(new DzPrinterInfo(printer.name, printer.macAddress, 31), DzPrinterManager.DzConnectCause.Manual);
        idle(2);
        DzPrinterManager.release();

        DzPrinterManager.start(home, folder.getRoot().getPath());
        DzPrinterManager.init(home);
        idle(2);

        assertEquals(IDzPrinter.PrinterState.Connected, DzPrinterManager.getPrinterState());
        assertEquals(printer.name, DzPrinterManager.getCurrentPrinter().mDeviceName);
    }
}
