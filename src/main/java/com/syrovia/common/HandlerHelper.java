/*
 * Fans one Message out to every registered Handler. The send helpers build a Message with no
 * target, and dispatchMessage hands each handler, in registration order, the result of
 * MessageCopier.copyMessage(msg). Adding, removing and dispatching all synchronize on the
 * instance, so the list cannot change during a dispatch.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

public class HandlerHelper {
    /**
     * addHandler keeps this list free of duplicates and nulls.
     */
    protected final ArrayList<Handler> handlers = new ArrayList<>();

    public synchronized boolean hasHandler(Handler handler) {
        if (handler == null) {
            return false;
        }
        return this.handlers.contains(handler);
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null) {
            if (!this.handlers.contains(handler)) {
                this.handlers.add(handler);
            }
        }
    }

    public boolean sendWhat(int what) {
        return dispatchMessage(Message.obtain((Handler) null, what));
    }

    public boolean sendWhatArg(int what, int arg1) {
        return dispatchMessage(Message.obtain((Handler) null, what, arg1, 0));
    }

    public boolean sendWhatArgs(int what, int arg1, int arg2, Object obj) {
        return dispatchMessage(Message.obtain((Handler) null, what, arg1, arg2, obj));
    }

    public boolean sendWhatObject(int what, Object obj) {
        return dispatchMessage(Message.obtain((Handler) null, what, 0, 0, obj));
    }

    /**
     * Returns false when no handler is registered and true otherwise; msg itself is never sent,
     * only what copyMessage returns for each handler.
     */
    public synchronized boolean dispatchMessage(Message msg) {
        if (this.handlers.size() <= 0) {
            return false;
        }
        Iterator<Handler> it = this.handlers.iterator();
        while (it.hasNext()) {
            Handler handler = it.next();
            handler.sendMessage(MessageCopier.copyMessage(msg));
        }
        return true;
    }

    /**
     * Uses what 0, so receivers can tell these messages apart only by obj.
     */
    public boolean sendObject(Object obj) {
        return dispatchMessage(Message.obtain((Handler) null, 0, 0, 0, obj));
    }

    public synchronized void clearHandlers() {
        this.handlers.clear();
    }

    public synchronized void removeHandler(Handler handler) {
        if (handler != null) {
            this.handlers.remove(handler);
        }
    }

    @Override
    public String toString() {
        return "ProcessIntent [mHandlers=" + this.handlers + "]";
    }
}
