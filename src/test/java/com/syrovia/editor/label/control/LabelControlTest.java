/*
 * Exercises the label engine on a fresh copy of the shipped template for each test. It unpacks the
 * template, loads it and checks its size, fields and summary. Rendering is checked by counting
 * dark pixels inside fixed rectangles of the 203 dpi page and by decoding the barcode with ZXing.
 * It then saves a copy and checks that a reload and a second save reproduce it. Hand-written
 * templates cover the date, time and logo tags and the cloud form with content as element text.
 * The rectangles assume 8 pixels a millimetre, so a 40 × 30 mm label is a 320 × 240 page.
 */
package com.syrovia.editor.label.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syrovia.common.AssetUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The label engine on the template the app ships (assets/Template.zip, unpacked as SplashActivity
 * does): loading, filling, drawing at the printer's dpi and saving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelControlTest {
    /**
     * A new folder for each test, so saves and edits never reach another test's copy.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Path of the single `.wdfx` file unpacked from the zip.
     */
    private String templatePath;

    /** The template's fields, in the pixels of a 203 dpi page (8 pixels a millimetre). */
    private static final Rect NAME_FIELD = new Rect(12, 8, 307, 56);
    /**
     * Price field: millimetres 15.5 to 21 down the page, scaled by 8.
     */
    private static final Rect PRICE_FIELD = new Rect(12, 124, 307, 168);
    /**
     * The barcode area spans the full 320-pixel width and reaches the page bottom at 240 = 30 mm ×
     * 8.
     */
    private static final Rect BARCODE_FIELD = new Rect(0, 170, 320, 240);

    @Before
    public void unpackShippedTemplate() {
        // Copies the asset into the temporary folder and unpacks it, reading entry names as GBK.
        // Exactly one `.wdfx` file must come out.
        String dir = folder.getRoot().getAbsolutePath() + "/Local/";
        assertTrue(FileUtils.createDirectory(dir));
        String zip = dir + "Template.zip";
        assertNotNull(AssetUtils.copyAsset(DzApplication.getContext(), "Template.zip", zip));
        assertTrue(FileUtils.unzip(zip, dir, "GBK"));
        List<String> files = FileUtils.listFileNames(dir, "*.wdfx");
        assertEquals(1, files.size());
        templatePath = dir + files.get(0);
    }

    /**
     * Field names are app string resources, so the expected data-column names follow the current
     * locale.
     */
    private static String field(int resId) {
        return ResourceUtils.getString(resId);
    }

    /**
     * Collects the data-column name of each field. Duplicate names collapse into one entry.
     */
    private static Set<String> fieldNames(LabelControl label) {
        Set<String> names = new HashSet<>();
        for (ContentControl control : label.getFields()) {
            names.add(control.getDataColumn());
        }
        return names;
    }

    /**
     * Counts pixels that are mostly opaque (alpha above 128) and dark (brightness below 128). A
     * transparent or white background counts 0. The rectangle's right and bottom edges are
     * exclusive.
     */
    private static int darkPixels(Bitmap bitmap, Rect area) {
        int count = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int color = bitmap.getPixel(x, y);
                if (Color.alpha(color) > 128 && DzBitmap.getBrightness(color) < 128) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String decode(Bitmap bitmap, Rect area) throws Exception {
        int width = area.width();
        int height = area.height();
        int[] pixels = new int[width * height];
        // Copies the area's ARGB pixels row by row with a stride of `width`, ready for ZXing's
        // luminance source.
        bitmap.getPixels(pixels, 0, width, area.left, area.top, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
        // Limited to Code 128 with the try-harder hint. When no barcode is found, `decode` throws
        // and the test fails.
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        return result.getText();
    }

    @Test
    public void shippedTemplateLoadsWithItsSizeAndFields() {
        LabelControl label = LabelControl.load(templatePath, new LabelParam(false));
        assertNotNull(label);
        assertTrue(label.isValid());
        assertEquals(templatePath, label.getFileName());
        assertEquals(40f, label.getLabelWidth(), 0.001f);
        assertEquals(30f, label.getLabelHeight(), 0.001f);
        assertSame(DzBitmap.Direction.Normal, label.getOrientation());
        assertSame(LabelControl.GapType.Gap, label.getGapType());
        assertFalse(label.getTemplateId().isEmpty());

        // The fields are named as the print screens fill them.
        Set<String> expected = new HashSet<>(Arrays.asList(
                field(R.string.print_tobaccoName), field(R.string.print_specification), field(R.string.print_proPlace),
                field(R.string.print_unit), field(R.string.print_level), field(R.string.print_price), field(R.string.print_bar)));
        // Set equality, so a missing field, an extra field or a differently named field all fail.
        assertEquals(expected, fieldNames(label));
        int barcodes = 0;
        for (ContentControl control : label.getFields()) {
            if (control instanceof BarcodeControl) {
                barcodes++;
                assertEquals(field(R.string.print_bar), control.getDataColumn());
            }
        }
        assertEquals(1, barcodes);

        // The summary read straight from the file must agree with the fully loaded label on ID,
        // path, name and size.
        LabelControl.LabelSummary summary = LabelControl.readSummary(templatePath);
        assertNotNull(summary);
        assertEquals(label.getTemplateId(), summary.templateId);
        assertEquals(templatePath, summary.filePath);
        assertEquals(label.getLabelName(), summary.labelName);
        assertEquals(40f, summary.labelWidth, 0.001f);
        assertEquals(30f, summary.labelHeight, 0.001f);
        assertSame(LabelControl.LabelType.Fixed, summary.labelType);
        assertEquals(label.getTemplateId(), LabelControl.readTemplateId(templatePath));
        // Loading a file that does not exist returns null instead of throwing.
        assertNull(LabelControl.load(folder.getRoot() + "/missing.wdfx", new LabelParam(false)));
    }

    @Test
    public void filledLabelDrawsItsTextAndABarcodeThatZxingReads() throws Exception {
        LabelParam param = new LabelParam(false);
        // The fixed rectangles above depend on this default of 203 dpi.
        assertEquals(203f, param.getPrinterDpi(), 0f);
        LabelControl label = LabelControl.load(templatePath, param);
        assertNotNull(label);

        // Cleared fields print nothing, not the template's sample content.
        label.clearContents();
        // `toBitmap(true)` draws the printer page: 40 mm × 8 = 320 and 30 mm × 8 = 240 pixels.
        Bitmap empty = label.toBitmap(true);
        assertEquals(320, empty.getWidth());
        assertEquals(240, empty.getHeight());
        assertEquals(0, darkPixels(empty, NAME_FIELD));
        assertEquals(0, darkPixels(empty, PRICE_FIELD));
        assertEquals(0, darkPixels(empty, BARCODE_FIELD));

        assertTrue(label.setContent(field(R.string.print_tobaccoName), "Furongwang (Hard)"));
        assertTrue(label.setContent(field(R.string.print_price), "25.50"));
        assertTrue(label.setContent(field(R.string.print_bar), "6901234000016"));
        // A column the label lacks is refused with `false`.
        assertFalse(label.setContent(field(R.string.print_qrCode), "not on this label"));
        // A null column and value are accepted without an exception; the return value is not
        // checked.
        label.setContent(null, null);

        Bitmap bitmap = label.toBitmap(true);
        assertNotSame(empty, bitmap);
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        // More than 100 dark pixels counts as text drawn in the field.
        assertTrue(darkPixels(bitmap, NAME_FIELD) > 100);
        assertTrue(darkPixels(bitmap, PRICE_FIELD) > 100);
        assertEquals("6901234000016", decode(bitmap, BARCODE_FIELD));

        // Every call draws a new bitmap: callers recycle what they get.
        Bitmap again = label.toBitmap(true);
        assertNotSame(bitmap, again);
        bitmap.recycle();
        empty.recycle();
        // Recycling the earlier bitmaps leaves the newer one intact and readable.
        assertEquals("6901234000016", decode(again, BARCODE_FIELD));

        // The page for the printer is turned as the label lies on the paper.
        assertTrue(label.setPropertyValue(LabelControl.ORIENTATION, DzBitmap.Direction.Left90));
        // With `Left90` the printer page has width and height swapped, 240 × 320. The preview from
        // `toBitmap(false)` stays 320 × 240.
        Bitmap turned = label.toBitmap(true);
        assertEquals(240, turned.getWidth());
        assertEquals(320, turned.getHeight());
        Bitmap preview = label.toBitmap(false);
        assertEquals(320, preview.getWidth());
        assertEquals(240, preview.getHeight());
    }

    @Test
    public void savedLabelLoadsAgainWithItsFieldsAndPrintSettings() {
        LabelControl label = LabelControl.load(templatePath, new LabelParam(false));
        assertNotNull(label);
        // The shipped template leaves print density at 255, the value `resolveActual` later
        // replaces with the printer's setting.
        assertEquals(255, label.getPrintDensity());
        // Each setter returns `true` when it accepts the value. The gap type goes through the
        // generic property setter.
        assertTrue(label.setPrintDensity(9));
        assertTrue(label.setPrintSpeed(2));
        assertTrue(label.setHorizontalOffset(1.25f));
        assertTrue(label.setVerticalOffset(-0.5f));
        assertTrue(label.setPropertyValue(LabelControl.GAP_TYPE, LabelControl.GapType.Black));

        String copy = folder.getRoot().getAbsolutePath() + "/Saved/copy.wdfx";
        // The second argument `true` saves a copy, so the label keeps pointing at its own file.
        assertTrue(label.save(copy, true));
        assertEquals("a copy leaves the label's own file", templatePath, label.getFileName());
        String text = FileUtils.readText(copy);
        // The template ID is written as element text.
        assertTrue(text.contains("<templateID>" + label.getTemplateId() + "</templateID>"));

        LabelControl again = LabelControl.load(copy, new LabelParam(false));
        assertNotNull(again);
        assertEquals(label.getTemplateId(), again.getTemplateId());
        assertEquals(label.getLabelName(), again.getLabelName());
        assertEquals(40f, again.getLabelWidth(), 0.001f);
        assertEquals(30f, again.getLabelHeight(), 0.001f);
        assertSame(LabelControl.GapType.Black, again.getGapType());
        assertEquals(9, again.getPrintDensity());
        assertEquals(2, again.getPrintSpeed());
        assertEquals(1.25f, again.getHorizontalOffset(), 0.001f);
        assertEquals(-0.5f, again.getVerticalOffset(), 0.001f);
        // Compares every control's class, data column, content and rectangle, in child order.
        assertEquals(describe(label), describe(again));

        // Saved once more, the file is the same.
        String copy2 = folder.getRoot().getAbsolutePath() + "/Saved/copy2.wdfx";
        // Saved with `false`, the label takes the new path as its file name.
        assertTrue(again.save(copy2, false));
        assertEquals(copy2, again.getFileName());
        // Identical text shows that loading and saving again changes nothing in the file.
        assertEquals(text, FileUtils.readText(copy2));

        // The print settings a label is printed with: its own, else the printer's (255).
        LabelControl actual = LabelControl.resolveActual(again, new LabelParam(false));
        assertEquals(9, actual.getPrintDensity());
        assertEquals(2, actual.getPrintSpeed());
        assertEquals(1.25f, actual.getHorizontalOffset(), 0.001f);
        // A freshly loaded shipped template has no print settings of its own, so `resolveActual`
        // supplies 255 and a zero offset.
        LabelControl fresh = LabelControl.resolveActual(LabelControl.load(templatePath, new LabelParam(false)), new LabelParam(false));
        assertEquals(255, fresh.getPrintDensity());
        assertEquals(255, fresh.getPrintSpeed());
        assertEquals(0f, fresh.getVerticalOffset(), 0f);
    }

    /** Each control: its class, field name, content and place. */
    private static List<String> describe(LabelControl label) {
        List<String> controls = new ArrayList<>();
        // The label iterates over its children. The cast assumes each child is a `ContentControl`.
        for (Object child : label) {
            ContentControl control = (ContentControl) child;
            controls.add(control.getClass().getSimpleName() + "|" + control.getDataColumn() + "|" + control.getContent() + "|" + control.getRect());
        }
        return controls;
    }

    @Test
    public void dateTimeAndLogoTagsAreKnownAndTimeMakesTheContentVariable() {
        String path = folder.getRoot().getAbsolutePath() + "/dated.wdfx";
        // A template with one date field, one time field and one logo, and no template ID.
        assertTrue(FileUtils.writeText(path, "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<LabelControl labelName='dated' labelWidth='40' labelHeight='30'>\n"
                + "  <Date x='1' y='1' width='38' height='5' dateFormat='yyyy-MM-dd' timeFormat=''/>\n"
                + "  <Time x='1' y='8' width='38' height='5' dateFormat='' timeFormat='HH:mm:ss'/>\n"
                + "  <Logo x='1' y='15' width='10' height='10'/>\n"
                + "</LabelControl>\n"));
        LabelControl label = LabelControl.load(path, new LabelParam(false));
        assertNotNull(label);
        // The three tags load as three children in document order.
        assertEquals(3, label.getChildCount());
        assertTrue(label.getChild(0) instanceof DateTimeControl);
        assertTrue(label.getChild(1) instanceof DateTimeControl);
        assertTrue(label.getChild(2) instanceof LogoControl);
        // A date alone changes only from day to day; a time with seconds from copy to copy.
        assertTrue(label.hasVariableContent(false));
        assertTrue(label.hasVariableContent(true));
        Bitmap bitmap = label.toBitmap(true);
        // The expected date string is built with the same pattern and the default locale and time
        // zone.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(date, ((DateTimeControl) label.getChild(0)).getShownContent());
        // Dark pixels must appear in the date field's area: 1 to 39 mm across and 1 to 6 mm down,
        // times 8, is 8–312 by 8–48.
        assertTrue(darkPixels(bitmap, new Rect(8, 8, 312, 48)) > 50);
        // The shipped template has no date or time field, so it reports no variable content.
        assertFalse(LabelControl.load(templatePath, new LabelParam(false)).hasVariableContent(true));
    }

    @Test
    public void cloudTemplateWithContentAsElementTextLoads() {
        // The form the cloud serves templates in (stubs/seed.json): settings as attributes, the
        // content as the element's own text.
        String path = folder.getRoot().getAbsolutePath() + "/cloud.wdfx";
        assertTrue(FileUtils.writeText(path, "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<LabelControl labelName='价签' labelWidth='60' labelHeight='40' printOrientation='0' gapType='Gap' printDarkness='3'>\n"
                + "  <templateID>A2B3C4D5-E6F7-4819-9A0B-1C2D3E4F5A6B</templateID>\n"
                + "  <Text x='3' y='3' width='54' height='10' fontHeight='5' dataColumnName='" + field(R.string.print_tobaccoName) + "'>岳麓(精品)</Text>\n"
                + "  <QRCode x='3' y='24' width='14' height='14' dataColumnName='" + field(R.string.print_qrCode) + "'>6901234000023</QRCode>\n"
                + "</LabelControl>\n"));
        LabelControl label = LabelControl.load(path, new LabelParam(false));
        assertNotNull(label);
        assertEquals(60f, label.getLabelWidth(), 0.001f);
        // The `printDarkness` attribute becomes the print density, and `printOrientation='0'`
        // gives `Normal`.
        assertEquals(3, label.getPrintDensity());
        assertSame(DzBitmap.Direction.Normal, label.getOrientation());
        assertEquals("A2B3C4D5-E6F7-4819-9A0B-1C2D3E4F5A6B", label.getTemplateId());
        assertEquals(2, label.getChildCount());
        TextControl name = (TextControl) label.getChild(0);
        assertEquals("岳麓(精品)", name.getContent());
        assertEquals(field(R.string.print_tobaccoName), name.getDataColumn());
        assertTrue(label.getChild(1) instanceof QRCodeControl);
        Bitmap bitmap = label.toBitmap(true);
        // 60 mm at 203 dpi is 60 × 203 / 25.4 ≈ 479.5, which rounds to 480 pixels.
        assertEquals(Math.round(60 * 203 / 25.4f), bitmap.getWidth());
        // The QR code area: 3 mm is about 24 pixels, 24 mm about 192, and 14 mm about 112, giving
        // 24–136 by 192–304.
        assertTrue(darkPixels(bitmap, new Rect(24, 192, 136, 304)) > 100);
    }
}
