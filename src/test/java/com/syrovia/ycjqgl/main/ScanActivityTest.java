/*
 * Tests the scanner screen as ScanHelper starts it from a plain DzActivity host, with camera and
 * picture permissions already granted. scan() turns the stored setting DzPublicSetting.scanScope
 * into scan types and captures the started intent to build ScanActivity, and its callback appends
 * each outcome to the shared results list. picture() draws a code with ZXing into a PNG served by
 * the content resolver. pick() taps the album option and returns that picture as the picker's
 * result, and the RealPictureLoading shadow decodes the real bytes. row() and find() locate list
 * rows and the views inside them, on the settings page as well as the scanner screen.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.label.ScanHelper;
import app.manage.ScanCodeSettingPage;
import scanner.Scanner;

/**
 * The scanner screen as the app's screens open it (ScanHelper, with the kinds of code chosen in the
 * settings): a code read from a picked picture, a code typed in, and the kinds of code switched
 * on the settings page and on the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanActivityTest.RealPictureLoading.class)
public class ScanActivityTest {
    /** Robolectric hands every picture over as a blank 100x100 bitmap; this loads it as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealPictureLoading {
        /**
         * Shadows MediaStore.Images.Media.getBitmap, so whatever the scanner loads from a picked
         * URI is decoded from the bytes that picture() registered for that URI.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream input = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(input);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by every scan() in one test, in order: the text of each result, or "cancel" on a
     * cancel. Tests compare the whole list, so a scan that reports twice or not at all shows up.
     */
    private final List<String> results = new ArrayList<>();
    private DzActivity host;
    /**
     * Kept so a test can recreate the scanner and then act on the new instance.
     */
    private ActivityController<ScanActivity> lastScan;

    @Before
    public void setUp() {
        // The user allowed the camera and the pictures.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Set before every test because theKindsOfCodeFollowTheSwitches changes this static. 2 is
        // the value the settings page ends with when only bar codes are on, as that test checks.
        DzPublicSetting.scanScope = 2;
        host = Robolectric.buildActivity(DzActivity.class).setup().get();
    }

    /** Asks for a scan of the kinds of code set in the settings, as the home does, and opens the scanner screen. */
    private ScanActivity scan() {
        Scanner.Options options = new Scanner.Options();
        // Read at call time, so a change to scanScope made before scan() decides which kinds the
        // new scanner reads.
        options.scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);
        ScanHelper.requestCameraAndScan(host, options, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult result) {
                results.add(result.text);
            }

            @Override
            public void onCancel(String reason) {
                results.add("cancel");
            }
        });
        // Robolectric only records the start, so the activity is built by hand from this intent.
        // The assert fails if the helper started any other screen first.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        lastScan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        return lastScan.get();
    }

    /** The picture of a code, as a PNG the picker hands over. */
    private static Uri picture(BarcodeFormat format, String text) throws Exception {
        // QR codes are drawn 400x400; 1-D codes as a 400x160 strip.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 160);
        // Adds a 20-pixel white margin on each side, hence +40 here and the +20 offset when
        // copying dark modules. For example, a 400x160 matrix becomes a 440x200 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() + 40, matrix.getHeight() + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) if (matrix.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The path comes from the text's hash, so a test that draws two different codes normally
        // gets two different URIs.
        Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(text.hashCode()));
        // openInputStream on this URI now returns these PNG bytes. That is the stream
        // RealPictureLoading decodes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Taps "Album" and picks the picture. */
    private static void pick(ScanActivity scanner, Uri uri) {
        scanner.findViewById(R.id.title_option).performClick();
        Intent picker = Shadows.shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Delivers the picked URI to the scanner's onActivityResult. The idle then runs the work
        // it posts to the main looper, so the toast, the finish and the callback are in place
        // before the asserts.
        Shadows.shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list page or of the scanner screen, by name, as the screen shows it (scrolled to it). */
    private static View row(Activity screen, int listId, String name) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Object itemName = item instanceof MenuItem2 ? ((MenuItem2) item).itemName : null;
            // Names may be string resource ids, resolved here before comparing.
            if (itemName instanceof Integer) itemName = screen.getString((Integer) itemName);
            if (name.equals(itemName)) {
                // Only rows on screen exist as children. Selecting the row and idling 100 ms lays
                // it out, and getChildAt takes a visible index, hence the first visible position
                // is subtracted.
                list.setSelection(i);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // With text null, returns the first view of the type, depth first. A text is compared only
        // by casting to TextView, so it must be given only with TextView types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int format(ScanActivity scanner) {
        ViewGroup container = scanner.findViewById(R.id.scan_container);
        // Expects the last child of the container to be the RemoteView; format holds the scan-type
        // flags it was created with.
        return ((RemoteView) container.getChildAt(container.getChildCount() - 1)).format;
    }

    @Test
    public void readsAPickedPictureOrATypedCode() throws Exception {
        ScanActivity scanner = scan();
        assertEquals("Scan", scanner.getTitle().toString());
        pick(scanner, picture(BarcodeFormat.EAN_13, "6901234000016"));
        assertTrue(scanner.isFinishing());

        // A second scan in the same test; its result is appended after the first, as the final
        // assert expects.
        scanner = scan();
        row(scanner, R.id.scan_list_view, "Enter code by hand").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class, null).setText("6901234000023");
        find(dialog, TextView.class, "OK").performClick();
        assertTrue(scanner.isFinishing());

        assertEquals(List.of("6901234000016", "6901234000023"), results);
    }

    @Test
    public void aTurnedScannerStillHandsTheCodeBack() throws Exception {
        scan();
        // recreate() replaces the scanner, as a rotation does; the picture is picked on the new
        // instance, and the callback registered before still has to receive the code.
        pick(lastScan.recreate().get(), picture(BarcodeFormat.EAN_13, "6901234000016"));
        assertEquals(List.of("6901234000016"), results);
    }

    @Test
    public void aCancelledPickerLeavesTheCameraScanning() {
        ScanActivity scanner = scan();
        scanner.findViewById(R.id.title_option).performClick();
        Intent picker = Shadows.shadowOf(scanner).getNextStartedActivityForResult().intent;
        // A cancelled picker hands back no data. The test then expects no cancel in results: the
        // only entry comes later, from the code fed to the camera view.
        Shadows.shadowOf(scanner).receiveResult(picker, Activity.RESULT_CANCELED, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = scanner.findViewById(R.id.scan_container);
        // showCode feeds a code to the camera view as if it had been seen; it must return true and
        // reach the callback.
        assertTrue(((RemoteView) container.getChildAt(container.getChildCount() - 1)).showCode("6901234000016"));
        assertEquals(List.of("6901234000016"), results);
    }

    @Test
    public void aPictureWithoutACodeOfTheChosenKindsIsRefused() throws Exception {
        // Only bar codes are chosen: a QR code in the picture is not read, and the screen stays.
        ScanActivity scanner = scan();
        // A QR picture while scanScope is 2 (bar codes only).
        pick(scanner, picture(BarcodeFormat.QR_CODE, "https://example.com/t/6901234000016"));
        assertEquals("No code found in this picture", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // Neither a result nor a cancel was reported.
        assertEquals(List.of(), results);
    }

    @Test
    public void theKindsOfCodeFollowTheSwitches() throws Exception {
        // Settings > scan: QR code on, bar code off; the last kind can't be switched off.
        ScanCodeSettingPage.start(host, null);
        DzListViewActivity settings = Robolectric.buildActivity(DzListViewActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // QR code on, then bar code off, leaves QR alone, stored as 4.
        find(row(settings, R.id.lv_listview, "QR code"), SwitchButton.class, null).performClick();
        find(row(settings, R.id.lv_listview, "Bar code"), SwitchButton.class, null).performClick();
        assertEquals(4, DzPublicSetting.scanScope);
        // Switching off the only kind left is refused with the toast, and the page ends with bar
        // code on and QR off (scanScope 2), as the next three asserts check.
        find(row(settings, R.id.lv_listview, "QR code"), SwitchButton.class, null).performClick();
        assertEquals("Keep at least one kind of code to scan", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DzPublicSetting.scanScope);
        assertTrue(find(row(settings, R.id.lv_listview, "Bar code"), SwitchButton.class, null).isChecked());
        assertFalse(find(row(settings, R.id.lv_listview, "QR code"), SwitchButton.class, null).isChecked());
        // Back to QR only (4) before scanning.
        find(row(settings, R.id.lv_listview, "QR code"), SwitchButton.class, null).performClick();
        find(row(settings, R.id.lv_listview, "Bar code"), SwitchButton.class, null).performClick();
        assertEquals(4, DzPublicSetting.scanScope);

        // The scanner reads QR codes only and shows that choice; a bar code picture is not read.
        ScanActivity scanner = scan();
        assertEquals(HmsScanBase.QRCODE_SCAN_TYPE, format(scanner));
        assertFalse(find(row(scanner, R.id.scan_list_view, "Bar code"), CheckBox.class, null).isChecked());
        assertTrue(find(row(scanner, R.id.scan_list_view, "QR code"), CheckBox.class, null).isChecked());
        // An EAN-13 picture is refused while only QR codes are chosen.
        pick(scanner, picture(BarcodeFormat.EAN_13, "6901234000016"));
        assertEquals("No code found in this picture", ShadowToast.getTextOfLatestToast());

        // Other codes switched on there: the scanner restarts with QR and the other 1-D codes.
        find(row(scanner, R.id.scan_list_view, "Other codes"), CheckBox.class, null).performClick();
        // The checkbox on the scanner screen writes the stored setting, and QR plus other codes is
        // stored as 12.
        assertEquals(12, DzPublicSetting.scanScope);
        // The restarted RemoteView reads QR and the listed 1-D kinds, which together make up the
        // other codes here.
        assertEquals(HmsScanBase.QRCODE_SCAN_TYPE | HmsScanBase.CODABAR_SCAN_TYPE | HmsScanBase.CODE39_SCAN_TYPE
                | HmsScanBase.CODE93_SCAN_TYPE | HmsScanBase.CODE128_SCAN_TYPE | HmsScanBase.ITF14_SCAN_TYPE, format(scanner));
        // CODE_128 is one of the other codes, so this picture is read and the scan succeeds.
        pick(scanner, picture(BarcodeFormat.CODE_128, "T-0001"));
        assertEquals(List.of("T-0001"), results);
    }
}
