package com.syrovia.excel;

/**
 * What loading a data file gave: the workbook read from it.
 */
public class ExcelParseResult {
    /** The sheets read; null when the file could not be read. */
    public final DzExcel excel;

    public ExcelParseResult(DzExcel excel) {
        this.excel = excel;
    }
}
