/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsScanAnalyzerOptions), which is
 * not served by the package registry: what ScanUtil.decodeWithBitmap looks for.
 */
package com.huawei.hms.ml.scan;

/**
 * The formats to look for (HmsScanBase bits) and whether the image is a still photo rather than a
 * camera frame.
 */
public class HmsScanAnalyzerOptions {
    /** The formats, OR-ed HmsScanBase bits. */
    public final int mode;
    /** A still photo: the decoder then takes more time over it. */
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int mode;
        private boolean photoMode;

        /** The formats to look for: type and every one of moreTypes. */
        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int t : moreTypes) {
                mode |= t;
            }
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, photoMode);
        }
    }
}
