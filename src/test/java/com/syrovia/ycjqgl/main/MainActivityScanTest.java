/*
 * Boots the app from its launcher intent through SplashActivity to a visitor MainActivity against
 * a freshly reset StubServer, and then exercises the home's scan button. The setup accepts the
 * agreement, grants the requested permissions, takes the MainActivity intent from the started
 * activities, declines the location prompt if it appears, and waits until five tobaccos are
 * loaded. run advances the paused looper in 100 ms steps with short real sleeps so that network
 * threads can answer. scan enters a code by hand on ScanActivity and returns the intent the home
 * starts next, which is print, search, or null when nothing matches.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.common.DataHolder;
import com.syrovia.common.TypedPrefs;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ITobacco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/**
 * The scan button of the visitor home (default city 长沙市 from the stub server): a code typed on
 * the scanner screen leads to the print page (one tobacco), to the search (several) or, when no
 * tobacco has it, to the goods lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;

    @Before
    public void startToHome() throws Exception {
        // Starts the server and resets its data, so goods cleared by an earlier test are back.
        StubServer.start();
        StubServer.reset();
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        // Removes first-start, experience-user and login-user prefs, so the splash runs its
        // first-start path to a visitor home.
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) prefs.remove(key);
        DzPublicSetting.scanScope = 2;
        // Clears goods kept on the device by an earlier lookup, so each test starts with no local
        // matches.
        TobaccoManager.mLocalTobaccoMap.clear();

        // Launcher, agreement, the permissions allowed, the location prompt declined.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Accepts the agreement dialog the splash shows on first start.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        run(100);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(splash).getLastRequestedPermission();
        // Grants the permissions the splash asked for, then reports them to the activity as
        // granted, as the system would.
        Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        run(1000);
        Intent main = null;
        // Drains the started intents and keeps the last one with a component, which is the home
        // intent built below.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) if (next.getComponent() != null) main = next;
        home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        run(500);
        Dialog location = null;
        // Keeps the last showing permission dialog of that type; there may be none, and then
        // nothing is declined.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog instanceof CheckPermissionDialog) location = dialog;
        if (location != null) location.findViewById(R.id.options1).performClick();
        run(3000);
        // The default city's five tobaccos show that the home finished loading.
        assertEquals(5, LocalTobaccoManager.mTobaccoMap.size());
        // The user allows the camera when the scan asks.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static void run(long millis) throws InterruptedException {
        // Each round moves looper time on by 100 ms after a 50 ms real sleep, so run(1000) is ten
        // rounds: 1 s of looper time and about 0.5 s real time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps scan on the home, types the code on the scanner screen and returns what the home started then. */
    private Intent scan(String code) throws Exception {
        // Clears older intents so the one read next comes from this tap.
        Shadows.shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.scan).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the scanner from the intent the home produced, so it gets any extras the home
        // set.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ListView list = scanner.findViewById(R.id.scan_list_view);
        // Finds the row for typing a code by hand and clicks the view the adapter builds for it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem2 && "Enter code by hand".equals(((MenuItem2) item).itemName)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        // The hand-entry dialog is the latest dialog; its views are searched from the decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class, null).setText(code);
        find(dialog, TextView.class, "OK").performClick();
        // OK closes the scanner, which hands the code back to the home.
        assertTrue(scanner.isFinishing());
        run(1000);
        // Null when the home started nothing for this code.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first view of the type, and with matching text when text is
     * given; a text match needs a type that is a TextView, because of the cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<ITobacco.Tobacco> toPrint() {
        // The tobacco list the home placed in DataHolder for the print page.
        return (List<ITobacco.Tobacco>) DataHolder.getInstance().get("print_key_tobaccoList");
    }

    @Test
    public void aScanGoesToPrintToSearchOrToTheGoodsLookup() throws Exception {
        // The bar code of one tobacco: its print page.
        Intent next = scan("6901234000016");
        assertEquals(PrintTobaccoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("湘江(硬红)", toPrint().get(0).tobaccoName);
        // A full bar code of one tobacco hands over exactly that one tobacco.
        assertEquals(1, toPrint().size());

        // A part all bar codes share: the search, with the code.
        next = scan("690123400");
        assertEquals(SearchTobaccoActivity.class.getName(), next.getComponent().getClassName());
        // A shared prefix matches several tobaccos, so the search opens with the code as its
        // query.
        assertEquals("690123400", next.getStringExtra("searchValue"));

        // No tobacco has it: the goods lookup finds a lighter, which is kept and printed.
        next = scan("6920000000012");
        assertEquals(PrintTobaccoActivity.class.getName(), next.getComponent().getClassName());
        ITobacco.Tobacco goods = toPrint().get(0);
        assertEquals("防风打火机", goods.tobaccoName);
        // The looked-up goods carries the scanned code in boxCode and is printed like a tobacco.
        assertEquals("6920000000012", goods.boxCode);
        assertEquals("1只", goods.specification);
        assertEquals(2.0, goods.price, 0);
        // It is also kept on the device under its id, which the second test relies on.
        assertEquals(goods, TobaccoManager.mLocalTobaccoMap.get(goods.id));

        // Nor does the lookup know it.
        assertNull(scan("6920000000999"));
        assertEquals("No tobacco found for this code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLookedUpGoodsIsFoundOnTheDeviceNextTime() throws Exception {
        assertNotNull(scan("6920000000029"));
        ITobacco.Tobacco goods = toPrint().get(0);
        // Emptying the server's goods means only the device copy can match on the next scan.
        StubServer.data().getJSONArray("goods").clear();

        Intent next = scan("6920000000029");
        assertEquals(PrintTobaccoActivity.class.getName(), next.getComponent().getClassName());
        // The same id shows that the kept copy was used, not a new lookup.
        assertEquals(goods.id, toPrint().get(0).id);
        assertEquals("饮用天然水", toPrint().get(0).tobaccoName);
    }
}
