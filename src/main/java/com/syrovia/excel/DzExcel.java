package com.syrovia.excel;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DzLog;
import com.syrovia.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A data file read into memory: the sheets of an Excel workbook (xls, xlsx) or the one sheet of a
 * CSV file, each a list of rows of cell texts. The first row of a sheet names the columns, every
 * further row is one record.
 * <p>
 * A loader starts each sheet with onSheet, fills its rows and ends with endLoad. Cells show what
 * the file stores: numbers as numbers (a date as its day number), booleans as TRUE or FALSE.
 */
public class DzExcel {
    private static final DzLog LOG = DzLog.getLogger("DzExcel");

    /** How many rows of each sheet a preload reads: the column names and a few records. */
    private static final int PRELOAD_ROWS = 20;

    /**
     * Where the data came from: an Excel or CSV file, or rows put together by the app
     * (CUSTOMIZE).
     */
    public enum Type {
        XLS, XLSX, CSV, CUSTOMIZE
    }

    /**
     * One sheet. rows.get(0) is sheet row firstRow (counted from 1) and each row's first value
     * sits in sheet column firstColumn; rows may be shorter than columnCount.
     */
    public static class DzSheet {
        public String name;
        /** The sheet's number in the workbook, from "1". */
        public String id;
        public List<List<String>> rows = new ArrayList<>();
        public int firstRow = 1;
        public int firstColumn = 1;
        public int rowCount;
        public int columnCount;

        /**
         * Puts value at row and column (from 0), growing the rows as needed.
         */
        void setCell(int row, int column, String value) {
            while (rows.size() <= row) {
                rows.add(new ArrayList<String>());
            }
            List<String> cells = rows.get(row);
            while (cells.size() <= column) {
                cells.add("");
            }
            cells.set(column, value);
        }

        /**
         * Cuts the empty rows and columns around the values, moving firstRow and firstColumn
         * along, and counts what is left.
         */
        void trim() {
            for (List<String> row : rows) {
                while (!row.isEmpty() && isBlank(row.get(row.size() - 1))) {
                    row.remove(row.size() - 1);
                }
            }
            while (!rows.isEmpty() && rows.get(rows.size() - 1).isEmpty()) {
                rows.remove(rows.size() - 1);
            }
            int top = 0;
            while (top < rows.size() && rows.get(top).isEmpty()) {
                top++;
            }
            rows.subList(0, top).clear();
            int left = Integer.MAX_VALUE;
            for (List<String> row : rows) {
                int column = 0;
                while (column < row.size() && isBlank(row.get(column))) {
                    column++;
                }
                if (column < row.size()) {
                    left = Math.min(left, column);
                }
            }
            if (left == Integer.MAX_VALUE) {
                left = 0;
            }
            columnCount = 0;
            for (List<String> row : rows) {
                row.subList(0, Math.min(left, row.size())).clear();
                columnCount = Math.max(columnCount, row.size());
            }
            firstRow += top;
            firstColumn += left;
            rowCount = rows.size();
        }

        private static boolean isBlank(String value) {
            return value == null || value.trim().isEmpty();
        }
    }

    /** The version of this structure, as saveCache writes it. */
    public String version = "1.1";
    /** The file read (full path). */
    public String fileName;
    public Type fileType;
    /** When the file read was last changed (ms since 1970). */
    public long lastModified;
    public List<DzSheet> listSheets = new ArrayList<>();

    /**
     * Whether the file is one of the data files that can be read: xls, xlsx or csv.
     */
    public static boolean isSupportedFile(String path) {
        return typeOf(path) != null;
    }

    private static Type typeOf(String path) {
        String extension = FileUtils.getExtension(path).toLowerCase(Locale.ROOT);
        switch (extension) {
            case ".xls":
                return Type.XLS;
            case ".xlsx":
                return Type.XLSX;
            case ".csv":
                return Type.CSV;
            default:
                return null;
        }
    }

    /**
     * Reads a data file; with preload only the first rows of each sheet. Null when the file is
     * missing, of another kind, or can't be read.
     */
    public static DzExcel load(String fileName, boolean preload) {
        Type type = typeOf(fileName);
        File file = new File(fileName);
        if (type == null || !file.isFile()) {
            return null;
        }
        DzExcel excel = new DzExcel();
        excel.fileName = fileName;
        excel.fileType = type;
        excel.lastModified = file.lastModified();
        int maxRows = preload ? PRELOAD_ROWS : Integer.MAX_VALUE;
        try {
            boolean read;
            switch (type) {
                case XLS:
                    read = ExcelReader.readXls(excel, file, maxRows);
                    break;
                case XLSX:
                    read = ExcelReader.readXlsx(excel, file, maxRows);
                    break;
                default:
                    read = ExcelReader.readCsv(excel, file, maxRows);
                    break;
            }
            if (!read) {
                LOG.error("Not a data file: " + fileName);
                return null;
            }
        } catch (Exception e) {
            LOG.error("Reading " + fileName + " failed: " + e);
            return null;
        }
        excel.endLoad(true);
        return excel;
    }

    /**
     * Starts a new sheet and adds it to listSheets; the loader fills its rows.
     */
    public DzSheet onSheet(String name, String id) {
        DzSheet sheet = new DzSheet();
        sheet.name = name;
        sheet.id = id;
        listSheets.add(sheet);
        return sheet;
    }

    /**
     * Ends loading. With trim the sheets are cut to their values (rows and columns counted, the
     * place of the first value kept in firstRow and firstColumn); without it they stay as the
     * loader set them.
     */
    public void endLoad(boolean trim) {
        if (trim) {
            for (DzSheet sheet : listSheets) {
                sheet.trim();
            }
        }
    }

    /**
     * Whether any sheet has data: a row after its first, which names the columns.
     */
    public boolean hasContent() {
        for (DzSheet sheet : listSheets) {
            if (sheet.rows.size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the workbook, all it holds, as JSON to file. Returns whether it was written.
     */
    public static boolean saveCache(DzExcel excel, String file) {
        return FileUtils.writeText(file, JSON.toJSONString(excel));
    }
}
