/*
 * Runs the app's start-up under Robolectric and walks it the way a user would. After the stub
 * server starts and the printers are paired, the test launches the splash screen. It then advances
 * the main looper in 100 ms steps, and each step first syncs the activity stack and then inspects
 * the windows. The list `started` serves as the back stack, and its last entry is the top screen.
 * A window is printed and answered only once its texts have stayed the same for two steps in a
 * row. The run ends after 60 s, or after 4 s with no change.
 */
package com.syrovia.ycjqgl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.printer.PrinterUtils;
import com.syrovia.ycjqgl.main.MyApplication;
import com.syrovia.ycjqgl.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer;

/**
 * The app started as on a device, with Robolectric as the host: the stub server, MyApplication
 * and the launcher SplashActivity (zh-rCN), the main looper run in real time in steps of 100 ms,
 * the printer stand-in's printers paired. Each screen or dialog that comes up is printed (its
 * visible texts) and drawn to target/start/NN-name.png. The host answers the prompts as a user
 * would: agrees to the first-start agreement, allows the permissions asked for and declines the
 * location prompt.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in start order, so the last controller is the top screen that `top()` returns and that
     * gets paused when another screen is started.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The texts last printed for each window, and those seen at the step before. */
    private final Map<Object, List<String>> shown = new IdentityHashMap<>();
    /**
     * Identity maps key each Activity or Dialog instance by reference, so two window objects never
     * share an entry even if they compare equal.
     */
    private final Map<Object, List<String>> seen = new IdentityHashMap<>();
    private final File out = new File("target/start");
    /**
     * Incremented before use, so the first picture is numbered 01.
     */
    private int pictures = 0;
    /**
     * `getLastRequestedPermission` keeps returning the same request on later steps, so remembering
     * it stops that request from being answered again.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            out.mkdirs();
            pairPrinters();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            started.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
            // Milliseconds since the last change; any change resets it to 0.
            long quiet = 0;
            // The loop stops at 60 000 ms or after 40 steps in a row without a change (4 000 ms).
            for (long time = 0; time < 60_000 && quiet < 4_000; time += 100) {
                Thread.sleep(100); // the looper's clock keeps pace with the stub server's threads
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The non-short-circuit `|` runs `showWindows` even when `followActivities`
                // already reported a change.
                boolean changed = followActivities() | showWindows();
                quiet = changed ? 0 : quiet + 100;
            }
        } finally {
            // In `finally`, so the server stops even if a step throws.
            StubServer.stop();
        }
    }

    /** The phone has the printer stand-in's printers paired, with Bluetooth on. */
    private static void pairPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<>();
        // Each printer is turned into a shadow device found by its MAC address, named and marked
        // bonded, and the whole set is installed at once after the loop.
        for (PrinterUtils.Device printer : PrinterUtils.getInstance().getDevices()) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer.macAddress);
            Shadows.shadowOf(device).setName(printer.name);
            Shadows.shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            paired.add(device);
        }
        Shadows.shadowOf(adapter).setBondedDevices(paired);
    }

    /** Starts what the app started, pauses what is covered and ends what finished. */
    private boolean followActivities() throws Exception {
        boolean changed = false;
        // Iterates over a copy because finished controllers are removed from `started` during the
        // loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            // Only screens that are finishing and not yet destroyed are run through pause, stop
            // and destroy.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                started.remove(c);
                changed = true;
            }
        }
        Intent next;
        // Drains every intent started since the previous step, in order.
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component names no class to build, so it is only logged.
            if (next.getComponent() == null) {
                System.out.println("== outside the app: " + next);
                continue;
            }
            Activity top = top();
            // The covered top is paused and stopped before the new screen is set up; a finishing
            // top is skipped because the first loop destroys it on the next step.
            if (top != null && !top.isFinishing()) started.get(started.size() - 1).pause().stop();
            // `asSubclass` throws if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, next).setup());
            changed = true;
        }
        return changed;
    }

    private Activity top() {
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** Prints and draws each window whose texts have settled on something not printed yet. */
    private boolean showWindows() throws Exception {
        boolean changed = false;
        List<Object> windows = new ArrayList<>();
        // Only the top screen is checked, plus any dialogs still showing.
        if (top() != null) windows.add(top());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog);
        }
        for (Object window : windows) {
            View root = window instanceof Activity ? ((Activity) window).getWindow().getDecorView() : ((Dialog) window).getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            // `put` returns the texts from the previous step, or null the first time.
            List<String> before = seen.put(window, texts);
            // Worked example with texts A, A, A, B across four steps: step 1 has before null, so
            // nothing is printed. Step 2 sees A settled and prints it. Step 3 skips because A was
            // already shown. Step 4 has B not yet settled.
            if (texts.equals(before) && !texts.equals(shown.get(window))) {
                shown.put(window, texts);
                print(window, root, texts);
                answer(window);
                changed = true;
            }
        }
        return changed;
    }

    private void print(Object window, View root, List<String> texts) throws Exception {
        String name = window.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the superclass's name is used instead.
        if (name.isEmpty()) name = window.getClass().getSuperclass().getSimpleName();
        // For example, the third picture of SplashActivity is named `03-SplashActivity.png`.
        File png = new File(out, String.format("%02d-%s.png", ++pictures, name));
        System.out.println("== " + (window instanceof Activity ? "screen " : "dialog ") + name + " -> " + png.getPath());
        for (String text : texts) System.out.println("   " + text);
        // A window with no size yet gets its texts printed but no picture, and its number is still
        // used.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // `isShown` is false when the view or any ancestor is not visible, so that whole subtree
        // is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and newlines become spaces, so each one prints on a single line;
            // blank texts are dropped.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** The user's answers: agree, allow the permissions asked for, decline the location prompt. */
    private void answer(Object window) {
        if (window instanceof Dialog) {
            Dialog dialog = (Dialog) window;
            View agree = dialog.findViewById(R.id.tv_agree);
            // A button is clicked only when the dialog has it and it is currently on screen.
            if (agree != null && agree.isShown()) agree.performClick();
            View decline = dialog.findViewById(R.id.options1);
            if (decline != null && decline.isShown()) decline.performClick();
        }
        Activity top = top();
        // Requests are read from the top screen only.
        ShadowActivity.PermissionsRequest request = top == null ? null : Shadows.shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
            // One `PERMISSION_GRANTED` entry for each requested permission.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered straight to the screen, as the system would after the user
            // allows, because the grant above alone does not call back.
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }
}
