package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A print job of PrintStateMonitor on the connected printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class PrintStateMonitorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CmActivity activity;
    private PrinterUtils.Device printer;
    private File printed;

    /** A job of count pages that records what the monitor reports. */
    private class Job extends PrintStateMonitor {
        final List<Integer> printedPages = new ArrayList<>();
        final List<IDzPrinter.PrintFailReason> finishes = new ArrayList<>();
        Runnable onFirstCopy;

        Job(Context context) {
            super(context);
        }

        @Override
        protected Bitmap getBitmap(int index) {
            return Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        }

        @Override
        protected void onProgress(IDzPrinter.PrintProgress progress, int pageNo, int copyNo) {
            if (progress == IDzPrinter.PrintProgress.Success) printedPages.add(pageNo);
            if (progress == IDzPrinter.PrintProgress.StartCopy && onFirstCopy != null) {
                onFirstCopy.run();
                onFirstCopy = null;
            }
        }

        @Override
        protected boolean onFinished(IDzPrinter.PrintFailReason reason) {
            finishes.add(reason);
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        printed = folder.newFolder("printed");
        System.setProperty("printer.output.dir", printed.getPath());
        activity = Robolectric.buildActivity(CmActivity.class).setup().get();
        Shadows.shadowOf(activity).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT);
        DzPrinterManager.start(activity, folder.getRoot().getPath());

        printer = PrinterUtils.getInstance().getDevices().get(0);
        DzPrinterManager.connect(new DzPrinterInfo(printer.name, printer.macAddress, 31), DzPrinterManager.DzConnectCause.Manual);
        idle(2);
        assertEquals(IDzPrinter.PrinterState.Connected, DzPrinterManager.getPrinterState());
    }

    @After
    public void tearDown() {
        printer.setSwitchedOn(true);
        DzPrinterManager.release();
        System.clearProperty("printer.output.dir");
    }

    private static void idle(long seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void twoPagesPrintAndTheJobSucceeds() {
        Job job = new Job(activity);
        job.print(2, 1, false, new Bundle());
        idle(5);

        assertEquals(List.of(0, 1), job.printedPages);
        assertEquals(1, job.finishes.size());
        assertNull(job.finishes.get(0));
        assertEquals("Printing finished", ShadowToast.getTextOfLatestToast());
        assertEquals(2, printed.list().length);
    }

    @Test
    public void aJobWithoutCopiesFailsWithoutPrinting() {
        Job job = new Job(activity);
        job.print(2, 0, false, new Bundle());
        idle(5);

        assertEquals(List.of(), job.printedPages);
        assertEquals(List.of(IDzPrinter.PrintFailReason.Other), job.finishes);
        assertEquals(0, printed.list().length);
    }

    @Test
    public void aJobOnADroppedPrinterConnectsAgainAndPrints() {
        printer.setSwitchedOn(false);
        idle(2);
        printer.setSwitchedOn(true);
        Job job = new Job(activity);
        job.print(1, 1, false, new Bundle());
        idle(5);

        assertEquals(List.of(0), job.printedPages);
        assertEquals(1, printed.list().length);
    }

    @Test
    public void aDroppedConnectionFailsTheJob() {
        Job job = new Job(activity);
        job.onFirstCopy = () -> printer.setSwitchedOn(false);
        job.print(2, 1, false, new Bundle());
        idle(5);

        assertEquals(List.of(), job.printedPages);
        assertEquals(List.of(IDzPrinter.PrintFailReason.Disconnected), job.finishes);
        assertEquals("Could not connect to the printer", ShadowToast.getTextOfLatestToast());
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getPrinterState());
    }
}
