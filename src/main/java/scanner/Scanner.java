package scanner;

import android.graphics.Bitmap;
import android.os.Handler;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

/**
 * The code scanner as the screens use it. A screen fills in Options and hands them with a Callback
 * to app.label.ScanHelper.requestCameraAndScan, which opens ScanActivity; ScanActivity answers with
 * a ScanResult (read by the camera, from a picked image, or typed in). Text scanned while a screen
 * is in front without its asking (by a device's own scanner) goes to the handler that screen set.
 */
public final class Scanner {

    /** The QR code format: the "QR code" choice, bit 4 of DzPublicSetting.scanScope. */
    public static final int[] defaultScanTypes = {HmsScanBase.QRCODE_SCAN_TYPE};

    /**
     * Every format tobacco codes come in: the bar codes (EAN/UPC), the QR code and the other 1-D
     * codes, i.e. all three scan-type choices together.
     */
    public static final int[] formats = {
            HmsScanBase.EAN8_SCAN_TYPE, HmsScanBase.EAN13_SCAN_TYPE, HmsScanBase.UPCCODE_A_SCAN_TYPE,
            HmsScanBase.UPCCODE_E_SCAN_TYPE, HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.CODABAR_SCAN_TYPE,
            HmsScanBase.CODE39_SCAN_TYPE, HmsScanBase.CODE93_SCAN_TYPE, HmsScanBase.CODE128_SCAN_TYPE,
            HmsScanBase.ITF14_SCAN_TYPE
    };

    /**
     * The handler that gets text scanned outside ScanActivity, as a message whose data holds it
     * under "resultText"; null while no screen takes such text.
     */
    public static Handler handler;

    private Scanner() {
    }

    /** At start no screen takes scanned text yet. */
    public static void init() {
        handler = null;
    }

    /** Scanned text goes to resultHandler from now on, until release(). */
    public static void setHandler(Handler resultHandler) {
        handler = resultHandler;
    }

    /** The screen that set the handler leaves: scanned text goes nowhere. */
    public static void release() {
        handler = null;
    }

    /** What a scan asks for. */
    public static class Options {
        /** The formats to read (HmsScanBase bits); null or empty for every format. */
        public int[] scanTypes;
        /** The title of the scanner screen; null for its own. */
        public String titleName;
        /** Whether a code may be typed in instead. */
        public boolean enableManualInput = true;
        /** Whether the result carries the picture the code was read from. */
        public boolean resultDetailInfo;
        /** Whether the scanner screen offers the scan-type choices. */
        public boolean supportScanSetting = true;
        /** Whether a code may be read from a picked image. */
        public boolean allowAlbum = true;
    }

    /** A code that was read. */
    public static class ScanResult {
        /** The text the code holds. */
        public final String text;
        /** That text as bytes. */
        public final byte[] bytes;
        /** The picture the code was read from; null when not asked for or typed in. */
        public final Bitmap bitmap;

        public ScanResult(HmsScan scan, Bitmap bitmap) {
            this(scan.getOriginalValue(), scan.getOriginalValue().getBytes(), bitmap);
        }

        public ScanResult(String text, byte[] bytes, Bitmap bitmap) {
            this.text = text;
            this.bytes = bytes;
            this.bitmap = bitmap;
        }
    }

    /** Hears how a scan ended. */
    public abstract static class Callback {
        /** A code was read. */
        public abstract void onResult(ScanResult result);

        /** The scanner closed without a code; reason is null when the user left it. */
        public void onCancel(String reason) {
        }
    }
}
