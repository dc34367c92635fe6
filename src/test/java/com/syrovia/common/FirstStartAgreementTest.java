/*
 * Checks that the first activity built after a fresh start shows the agreement dialog, and that
 * the choice reaches `DzApplication.startEvents` as `nextAction` or `cancelAction`.
 * `startFirstActivity` resets the static first-start preference and the event handlers, installs a
 * recording initializer and a main-looper handler that records each message's `what`, and only
 * then builds a `CmActivity`. That order matters because the activity's lifecycle performs the
 * check. Messages and dialog clicks take effect on the main looper, so each test idles it before
 * asserting.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.view.CmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** DzApplication's first-start agreement, reached through CmActivity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class FirstStartAgreementTest {
    /**
     * The `what` of each message posted to `startEvents`, in arrival order.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Each activity handed to the application's initializer. Its size counts the initializer runs.
     */
    private final List<CmActivity> initialized = new ArrayList<>();

    private Dialog startFirstActivity() {
        DzApplication app = (DzApplication) RuntimeEnvironment.getApplication();
        // The prefs and the event fan-out are static, so a test before this one may have agreed.
        TypedPrefs.getInstance(app).remove("isFirstStart");
        DzApplication.startEvents.clearHandlers();
        app.setInitializer(initialized::add);
        // The handler runs on the main looper, so events are recorded only once the looper is
        // idled.
        DzApplication.startEvents.addHandler(new Handler(Looper.getMainLooper(), msg -> events.add(msg.what)));
        // `setup()` runs create, start and resume. On a first start this shows the agreement
        // dialog.
        Robolectric.buildActivity(CmActivity.class).setup();
        // `getLatestDialog()` returns the most recent dialog created in this test process. The
        // tests therefore check its state rather than assuming it is new.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeInitializesOnceAndGoesOn() {
        Dialog dialog = startFirstActivity();
        assertTrue(dialog.isShowing());
        // After the looper drains, agreeing dismisses the dialog, posts `nextAction` exactly once
        // and runs the initializer exactly once.
        dialog.findViewById(ViewRes.tv_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(DzApplication.nextAction), events);
        assertEquals(1, initialized.size());

        // Agreed once: the next screen goes straight on, with no second dialog or initializer run.
        Robolectric.buildActivity(CmActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DzApplication.nextAction, DzApplication.nextAction), events);
        // The latest dialog is still the first one, so the second activity created none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, initialized.size());
    }

    @Test
    public void disagreeCancels() {
        Dialog dialog = startFirstActivity();
        // Cancelling posts only `cancelAction`, and the initializer is never run.
        dialog.findViewById(ViewRes.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DzApplication.cancelAction), events);
        assertTrue(initialized.isEmpty());
    }
}
