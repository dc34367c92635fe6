/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsScanBase), which is not served
 * by the package registry: the code formats, as the bits the kit gives them. Decoding is done by
 * ScanUtil with zxing.
 */
package com.huawei.hms.ml.scan;

/**
 * The code formats a scan can look for. Each is one bit, so several are OR-ed into one value;
 * 8191 (all thirteen bits) means every format.
 */
public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 2;
    public static final int DATAMATRIX_SCAN_TYPE = 4;
    public static final int PDF417_SCAN_TYPE = 8;
    public static final int CODE39_SCAN_TYPE = 16;
    public static final int CODE93_SCAN_TYPE = 32;
    public static final int CODE128_SCAN_TYPE = 64;
    public static final int EAN13_SCAN_TYPE = 128;
    public static final int EAN8_SCAN_TYPE = 256;
    public static final int ITF14_SCAN_TYPE = 512;
    public static final int UPCCODE_A_SCAN_TYPE = 1024;
    public static final int UPCCODE_E_SCAN_TYPE = 2048;
    public static final int CODABAR_SCAN_TYPE = 4096;
}
