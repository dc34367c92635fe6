/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsScan), which is not served by
 * the package registry: one code read from an image.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

/**
 * One code that was read: its text and, when asked for, the image it was read from.
 */
public class HmsScan extends HmsScanBase {
    private final String originalValue;
    private final Bitmap originalBitmap;

    public HmsScan(String originalValue, Bitmap originalBitmap) {
        this.originalValue = originalValue;
        this.originalBitmap = originalBitmap;
    }

    /** The text the code holds, as it was encoded. */
    public String getOriginalValue() {
        return originalValue;
    }

    /** The image the code was read from; null unless the scan was asked to return it. */
    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
}
