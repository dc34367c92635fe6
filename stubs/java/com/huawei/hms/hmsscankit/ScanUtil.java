/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.ScanUtil), which is not served
 * by the package registry. Decoding a picked image is done for real, by zxing (com.google.zxing:core).
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanUtil {

    /** zxing's format for each HmsScanBase bit, in bit order (bit 0 = QR code ... bit 12 = Codabar). */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.QR_CODE, BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODABAR,
    };

    /**
     * Reads the code in the image, of one of the formats the options name. Gives one HmsScan, or an
     * empty array when the image holds no code of those formats.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        int mode = options == null ? 0 : options.mode;
        // No bits set means every format.
        if (mode != 0 && mode != 8191) {
            List<BarcodeFormat> formats = new ArrayList<>();
            for (int i = 0; i < FORMATS.length; i++) {
                if ((mode & (1 << i)) != 0) {
                    formats.add(FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (options != null && options.photoMode) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return new HmsScan[]{new HmsScan(result.getText(), null)};
        } catch (ReaderException e) {
            return new HmsScan[0];
        }
    }
}
