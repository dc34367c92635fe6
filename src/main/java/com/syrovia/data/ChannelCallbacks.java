package com.syrovia.data;

import com.syrovia.printer.IDzPrinter;

/**
 * 数据通道的回调接口。
 */
public class ChannelCallbacks {

    /**
     * Told when the printer link of a DataChannel changes state (DataChannel.notifyPrinterState).
     */
    public interface ChannelStateListener {
        void onStateChanged(IDzPrinter.PrinterState state);
    }
}
