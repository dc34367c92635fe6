/*
 * Makes a Message copy that shares the source's Bundle rather than duplicating it; null input
 * yields null.
 */
package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;

// 复制Message对象
public class MessageCopier {
    // 先摘下数据再 obtain，使副本与原消息共用同一个 Bundle，而不是复制一份。
    public static Message copyMessage(Message msg) {
        if (msg == null)
            return null;
        Bundle b = msg.peekData();
        msg.setData(null);
        Message message = Message.obtain(msg);
        // Restored before the null check, so the source keeps its data even when obtain returns
        // null.
        msg.setData(b);
        if (message == null)
            return null;
        message.setData(b);
        return message;
    }
}
