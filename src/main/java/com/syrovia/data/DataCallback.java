package com.syrovia.data;

/**
 * 回调接收到的数据：receives the bytes a DataChannel reads from the printer.
 */
public interface DataCallback {
    void onData(byte[] data, int offset, int length);
}
