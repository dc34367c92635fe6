package com.syrovia.data;

import com.syrovia.printer.IDzPrinter;

/**
 * 打印任务：发送给打印机的打印内容。
 */
public class PrintJob {

    /**
     * One page of a print job as it is sent to the printer: the page, its options, copies and key.
     * Its upload progress is reported through ExtendedPrinterListener.onTaskProgress.
     */
    public static class PrintTask {
        public final IDzPrinter.PrintData printData;

        public PrintTask(IDzPrinter.PrintData printData) {
            this.printData = printData;
        }
    }
}
