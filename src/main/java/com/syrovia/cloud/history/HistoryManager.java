/*
 * Records each printed label as a pair of image files whose name carries the print settings.
 * onPrinted builds a HistoryInfo from the label design. That step formats a '#'-separated name
 * starting with the print timestamp and parses it straight back. onPrinted then saves both bitmaps
 * on a worker thread and signals piLabelChanged. HistoryInfo maps a stored name to files under
 * CacheDirs.historyPath, in one folder per print day, and caches the two bitmaps until recycle.
 * deleteHistoryLabel removes both files and sends the same message so lists can reload.
 */
package com.syrovia.cloud.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzTime;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.LooseBoolean;
import com.syrovia.common.MessageWorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.EnumUtil;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;

import storage.CacheDirs;

import java.io.File;
import java.sql.Date;
import java.util.Locale;
import com.syrovia.common.FloatValue;

/**
 * 标签打印历史管理（每条记录包括打印时的预览图、打印图及设置信息，文件名以打印时间开头）
 */
public class HistoryManager {
    public static final HandlerHelper piLabelChanged = new HandlerHelper();
    public static final int WhatHistoryLabelList = 1;

    public static void init(Context context) {
    }

    public static void fini() {
    }

    /**
     * The print image is deleted first and the preview only if that succeeded, because &&
     * short-circuits. Cached bitmaps are recycled only when both deletions succeed, but the change
     * message is sent either way.
     */
    public static void deleteHistoryLabel(HistoryInfo labelInfo) {
        if (labelInfo != null) {
            if (FileUtils.delete(labelInfo.getFullName(true))
                    && FileUtils.delete(labelInfo.getFullName(false)))
                labelInfo.recycle();
            piLabelChanged.sendWhat(WhatHistoryLabelList);
        }
    }

    /**
     * Takes ownership of both bitmaps, and every path recycles them: at once when the other bitmap
     * or the record is missing, otherwise on the worker thread after saving. The record is
     * returned before its files are written, so getBitmap may not find them yet.
     */
    public static HistoryInfo onPrinted(final LabelControl labelDesign, final Bitmap previewBitmap, final Bitmap printBitmap, final int printPages) {
        if (previewBitmap == null) {
            if (printBitmap != null) printBitmap.recycle();
            return null;
        }
        if (printBitmap == null) {
            previewBitmap.recycle();
            return null;
        }

        final HistoryInfo historyInfo = HistoryInfo.valueOf(labelDesign, printPages);
        if (historyInfo != null) {
            new MessageWorkThread() {

                @Override
                public void loop() {
                    String previewPngName = historyInfo.getFullName(false);
                    String printPngName = historyInfo.getFullName(true);
                    // Both images share the day folder taken from the name, so it is created
                    // before either save.
                    FileUtils.createDirectory(FileUtils.getParent(previewPngName));
                    // The print image is written first and the preview is skipped if that fails.
                    // Listeners are told only when both files exist.
                    if (DzBitmap.saveToFile(printBitmap, printPngName) && DzBitmap.saveToFile(previewBitmap, previewPngName))
                        piLabelChanged.sendWhat(WhatHistoryLabelList);
                    previewBitmap.recycle();
                    printBitmap.recycle();
                }

            }.start(4);
        } else {
            previewBitmap.recycle();
            printBitmap.recycle();
            return null;
        }

        return historyInfo;
    }

    /**
     * Settings of one print, parsed from a name whose '#'-separated fields are: timestamp, format
     * version, pages, location, user, template, encoded label name, orientation, width, height,
     * gap type, gap length, darkness, speed, horizontal and vertical offset, then optional
     * anti-color and flip flags.
     */
    public static class HistoryInfo {
        public final String historyFile;
        public final String printDate;
        public final String printTime;
        public final int printPages;
        public final String location;
        public final String userID;
        public final String templateID;
        public final String labelName;
        public final DzBitmap.Direction orientation;
        public final EditorLength labelWidth;
        public final EditorLength labelHeight;
        public final LabelControl.GapType gapType;
        public final float gapLength;
        public final int printDarkness;
        public final int printSpeed;
        public final float horizontalOffset;
        public final float verticalOffset;

        public final boolean antiColor;
        public final boolean horFlip;

        protected Bitmap bitmapPreview;
        protected Bitmap bitmapPrint;

        protected HistoryInfo(String historyName, String[] params) {
            historyFile = historyName;
            // Field 0 is yyyyMMdd-HHmmss-SSS. Characters 0-8 become yyyy-MM-dd and 9-15 become
            // HH:mm:ss, and the milliseconds are dropped. Field 1, the format version, is not
            // kept.
            printDate = params[0].substring(0, 4) + '-' + params[0].substring(4, 6) + '-' + params[0].substring(6, 8);
            printTime = params[0].substring(9, 11) + ':' + params[0].substring(11, 13) + ':' + params[0].substring(13, 15);
            // Unparsable numbers fall back to defaults. 255 for darkness and speed matches the
            // value valueOf writes as an empty field.
            printPages = ByteUtils.toInt(params[2], 1);
            location = params[3];
            userID = params[4];
            templateID = params[5];
            labelName = FileUtils.decodeFileName(params[6]);
            orientation = EnumUtil.parse(DzBitmap.Direction.values(), params[7], DzBitmap.Direction.Normal);
            labelWidth = new EditorLength(params[8]);
            labelHeight = new EditorLength(params[9]);
            gapType = EnumUtil.parse(LabelControl.GapType.values(), params[10], LabelControl.GapType.Gap);
            gapLength = FloatValue.parseFloatOr(params[11], 3.0F);
            printDarkness = ByteUtils.toInt(params[12], 255);
            printSpeed = ByteUtils.toInt(params[13], 255);
            horizontalOffset = FloatValue.parseFloatOr(params[14], 0.0f);
            verticalOffset = FloatValue.parseFloatOr(params[15], 0.0f);

            // Fields 16 and 17 are optional, so names with only 16 fields still parse, with both
            // flags false.
            antiColor = params.length > 16 ? LooseBoolean.parse(params[16]) : false;
            horFlip = params.length > 17 ? LooseBoolean.parse(params[17]) : false;
        }

        /**
         * Checks only the fixed prefix. The 19-character timestamp must be followed by '#', the
         * version digit '1' and another '#', which is why indices 19, 20 and 21 are tested. The
         * other fields are checked later, when parsing.
         */
        public static boolean isValid(String name) {
            if (TextUtils.isEmpty(name)) return false;
            if (name.length() < 33) return false;
            if (name.charAt(19) != '#') return false;
            if (name.charAt(20) != '1') return false;
            if (name.charAt(21) != '#') return false;
            return true;
        }

        public static HistoryInfo valueOf(String name) {
            if (!isValid(name)) return null;
            String fileName = FileUtils.getBaseName(name);
            String[] params = StringUtils.split(fileName, "#");
            // The constructor reads indices 0 to 15 unchecked, so at least 16 fields are required.
            if (params != null && params.length >= 16)
                return new HistoryInfo(name, params);
            return null;
        }

        /**
         * Keeps everything from the first '#' onward and puts the given date, formatted like a
         * print timestamp, in front. This rebuilds the same record with another time.
         */
        public static HistoryInfo valueOf(String name, Date date) {
            if (!isValid(name)) return null;
            int p = name.indexOf('#');
            if (p < 0) return null;
            return valueOf(DzTime.formatDateWith(date, "yyyyMMdd-HHmmss-SSS") + name.substring(p));
        }

        /**
         * The label file must lie under CacheDirs.cacheRoot. Accepted depths are one segment
         * (location), two (location and user), or three whose last segment is empty.
         */
        public static HistoryInfo valueOf(LabelControl labelDesign, int pages) {
            if (labelDesign == null) return null;
            String fileNameString = labelDesign.getFilePath();
            if (!StringUtils.startsWith(fileNameString, CacheDirs.cacheRoot))
                return null;
            fileNameString = fileNameString.substring(CacheDirs.cacheRoot.length());
            String[] fileNameParams = StringUtils.split(fileNameString, File.separator);
            if (fileNameParams == null || fileNameParams.length < 1 || fileNameParams.length > 3)
                return null;
            String location = null;
            String user = null;
            String template = null;
            if (fileNameParams.length == 1) {
                location = StringUtils.normalize(fileNameParams[0]);
            } else if (fileNameParams.length == 2 || fileNameParams.length == 3 && TextUtils.isEmpty(fileNameParams[2])) {
                location = StringUtils.normalize(fileNameParams[0]);
                user = StringUtils.normalize(fileNameParams[1]);
            } else {
                return null;
            }

            template = labelDesign.getFileName();
            template = FileUtils.getBaseName(template);
            int printDarkness = labelDesign.getPrintDensity();
            // A darkness or speed of 255 is written as an empty field, which the constructor reads
            // back as its 255 default.
            String printDarknessString = printDarkness == 255 ? "" : "" + printDarkness;
            int printSpeed = labelDesign.getPrintSpeed();
            String printSpeedString = printSpeed == 255 ? "" : "" + printSpeed;

            // Locale.US keeps '.' as the decimal separator in the %f fields, so names parse the
            // same under any device locale. The flags are written as 1 or 0, and ExtName is glued
            // to the last field.
            String history = String.format(Locale.US,
                    "%s#%d#%d#%s#%s#%s#%s#%s#%s#%s#%s#%f#%s#%s#%f#%f#%d#%d%s",
                    DzTime.formatNowWith("yyyyMMdd-HHmmss-SSS"),
                    1, pages, location, user == null ? "" : user, template, FileUtils.encodeFileName(labelDesign.getLabelName()), labelDesign.getOrientation(),
                    new EditorLength(labelDesign.getLabelWidth()).toString(),
                    new EditorLength(labelDesign.getLabelHeight()).toString(),
                    labelDesign.getGapType(), labelDesign.getGapLength(),
                    printDarknessString, printSpeedString, labelDesign.getHorizontalOffset(), labelDesign.getVerticalOffset(),
                    labelDesign.isAntiColor() ? 1 : 0, labelDesign.isHorizontalFlip() ? 1 : 0,
                    ExtName);

            // Parsing the new name through valueOf both checks it and builds the record, so a name
            // that fails isValid or has too few fields gives null.
            return valueOf(history);
        }

        /**
         * The preview file uses the full record name. The print file keeps the first 20 characters
         * (timestamp plus '#') and appends '2' and the extension. Both live in a folder named by
         * the first 8 characters, the print day.
         */
        public String getFullName(boolean isPrintBitmap) {
            String name = historyFile;
            if (isPrintBitmap) {
                String ext = FileUtils.getExtension(name);
                name = name.substring(0, 20) + '2' + ext;
            }

            return CacheDirs.historyPath + name.substring(0, 8) + File.separator + name;
        }

        /**
         * Each image is loaded once and reused. The cached bitmap stays owned by this record and
         * is invalid after recycle.
         */
        public Bitmap getBitmap(boolean isPrintBitmap) {
            if (isPrintBitmap) {
                if (bitmapPrint == null)
                    bitmapPrint = DzBitmap.loadFromFile(getFullName(true));
                return bitmapPrint;
            } else {
                if (bitmapPreview == null)
                    bitmapPreview = DzBitmap.loadFromFile(getFullName(false));
                return bitmapPreview;
            }
        }

        /**
         * Rebuilds the source template path under cacheRoot from the location, the optional user
         * and the template id, with the .wdfx extension.
         */
        public String getTemplateFile() {
            String fileName = null;
            if (TextUtils.isEmpty(userID))
                fileName = CacheDirs.cacheRoot + location + File.separator + templateID + ".wdfx";
            else
                fileName = CacheDirs.cacheRoot + location + File.separator + userID + File.separator + templateID + ".wdfx";

            return fileName;
        }

        /**
         * Clearing the fields after recycling makes a later getBitmap reload the images from disk.
         */
        public void recycle() {
            if (bitmapPreview != null) {
                bitmapPreview.recycle();
                bitmapPreview = null;
            }
            if (bitmapPrint != null) {
                bitmapPrint.recycle();
                bitmapPrint = null;
            }
        }

        /**
         * Same naming rule as the instance getFullName, for callers that hold only the stored
         * name.
         */
        public static String getFullName(String historyName, boolean isPrintBitmap) {
            String name = historyName;
            if (isPrintBitmap) {
                String ext = FileUtils.getExtension(name);
                name = name.substring(0, 20) + '2' + ext;
            }

            return CacheDirs.historyPath + name.substring(0, 8) + File.separator + name;
        }
    }

    public static final String ExtName = ".png_dtmp";
}
