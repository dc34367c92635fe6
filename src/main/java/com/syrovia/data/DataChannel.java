/*
 * Contract for a link that carries bytes and printer commands to a printer and reports its state
 * back: callers set a state listener and a data callback, then write data or send commands
 * synchronously or asynchronously, and finally disconnect. ASYNC adds a queue-style write path
 * whose status reports whether the write channel is full, pending or empty.
 */
package com.syrovia.data;

import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.NfcPrinter;

public interface DataChannel {

    public static interface ChannelListener {
        public void onProgress(int len);

        public boolean onResult(boolean result);
    }

    //通知打印机的连接状态改变
    public void notifyPrinterState(IDzPrinter.PrinterState state);

    public void setListener(ChannelCallbacks.ChannelStateListener listener);

    //写入数据
    public boolean write(byte[] data, int offset, int byteCount, boolean async);

    //回调接收到的数据
    public void setDataCallback(DataCallback callback);

    public boolean sendCommand( NfcPrinter.PrinterParam param);
    public boolean sendCommandAsync(NfcPrinter.PrinterParam param);

    public String getDeviceAddress();
    public void setAddress(String address);

    public void disconnect();

    /**
     * Optional add-on for channels with a write queue; getWriteStatus lets a caller check whether
     * more data can be queued before calling writeAsync.
     */
    public static interface ASYNC {

        public static enum WriteChannelStatus {
            Full, Pending, Empty
        }

        public WriteChannelStatus getWriteStatus();

        public void writeAsync(byte[] data, boolean needResponse);
    }
}
