/*
 * Checks `HandlerHelper`, which sends one message to every registered handler. The callback keeps
 * a copy made with `Message.obtain`, because the looper recycles the original after dispatch. The
 * test covers sending with no handlers, a handler registered twice, per-handler copies with
 * identical fields delivered in registration order, and removal.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerHelperTest {
    @Test
    public void eachRegisteredHandlerGetsItsOwnCopyOnce() {
        List<Message> got = new ArrayList<>();
        // A copy is stored because the delivered `Message` is recycled once `handleMessage`
        // returns, and its fields would then be cleared.
        Handler.Callback keep = msg -> got.add(Message.obtain(msg));
        Handler first = new Handler(Looper.getMainLooper(), keep);
        Handler second = new Handler(Looper.getMainLooper(), keep);
        HandlerHelper helper = new HandlerHelper();
        // With no handlers registered, the send reports `false`.
        assertFalse(helper.sendWhat(1));

        helper.addHandler(first);
        // `first` is added twice. The count of 2 later shows it was kept only once.
        helper.addHandler(first);
        helper.addHandler(second);
        Object payload = new Object();
        assertTrue(helper.sendWhatArgs(7, 2, 3, payload));
        // Delivery goes through the main looper, so nothing arrives until it is idled.
        ShadowLooper.idleMainLooper();

        assertEquals(2, got.size());
        // Each handler received its own `Message` instance, not a shared one.
        assertNotSame(got.get(0), got.get(1));
        for (Message m : got) {
            assertEquals(7, m.what);
            assertEquals(2, m.arg1);
            assertEquals(3, m.arg2);
            assertEquals(payload, m.obj);
        }
        // Targets follow registration order: `first`, then `second`.
        assertEquals(first, got.get(0).getTarget());
        assertEquals(second, got.get(1).getTarget());

        // After `first` is removed, only `second` receives `what` 8, so one message arrives.
        helper.removeHandler(first);
        got.clear();
        helper.sendWhat(8);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }
}
