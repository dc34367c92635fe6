/*
 * Robolectric tests with a paused main looper that take a visitor through a fresh start (splash,
 * agreement, permissions, home) to the Settings menu page, then check the scan type switches, the
 * font check, the two cache clears and the permissions list. Before each test the stub server is
 * started and reset, and the saved prefs and settings files are removed; after each test the
 * server is stopped. run() advances the looper clock while real time passes, so the server's
 * answers can arrive between steps. Each page is built by hand from the intent the app started,
 * and nextStarted() skips intents that have no component.
 */
package app.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.MyApplication;
import com.syrovia.ycjqgl.main.SplashActivity;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import grid.GridItem;
import storage.CacheDirs;
import stub.server.StubServer;

/**
 * The settings page of a visitor, reached from the home's Settings tile: the scan types, the font
 * check, clearing the cache (CacheClearPage) and the permissions list. (Check for update, help and
 * about are in StartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsPageTest {
    /**
     * The Robolectric application: the tests use it for prefs, granted permissions and the queue
     * of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Settings menu page that setUp opens; every test starts from it.
     */
    private DzListViewActivity settings;

    /** A fresh install of a visitor, started from the launcher to the home; then the Settings tile. */
    @Before
    public void setUp() throws Exception {
        // The server must be up and reset before the splash sends its first request.
        StubServer.start();
        StubServer.reset();
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        // With these keys gone, the splash takes its first-start path, which shows the agreement
        // dialog clicked below.
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) prefs.remove(key);
        // These files sit at a static private path that outlives a test, so the chosen city and
        // the one-time steps of an earlier test would otherwise carry over.
        for (String file : new String[]{GlobalManager.fnGlobalSetting, OperationalControl.fnOperational}) new File(GlobalManager.sPrivatePath + file).delete();
        DzPublicSetting.scanScope = 2; // static: the default of a fresh settings file

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The latest dialog is the first-start agreement; tapping agree leads the splash on to its
        // permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        run(100);
        // Permissions are granted twice: in the shadow, so later checks pass, and through the
        // callback with every result granted, as the system would report it.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(splash.get()).getLastRequestedPermission();
        Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        run(1000);
        // The splash should have started the home within the second run above; it is built from
        // that intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        run(500);
        // A copy is iterated because clicking a dialog may change the shown list; options1
        // declines the home's location prompt.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog instanceof CheckPermissionDialog) dialog.findViewById(R.id.options1).performClick();
        }
        run(3000);
        ListAdapter grid = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
        // Settings is expected to be the home's last tile, and the assert checks that before it is
        // tapped.
        GridItem tile = (GridItem) grid.getItem(grid.getCount() - 1);
        assertEquals("Settings", tile.text.toString());
        tile.listener.onClick(null);
        settings = openPage();
    }

    /** Deleted templates come back at the next start, as on a fresh install. */
    @After
    public void tearDown() {
        new File(GlobalManager.sPrivatePath + OperationalControl.fnOperational).delete();
        // Stopping the server here lets the next test's setUp start a fresh one.
        StubServer.stop();
    }

    /** Runs the main looper for the given time in steps of 100 ms; the stub server answers between them. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 50 ms of real time, then idles 100 ms of looper time; the count rounds
        // up, so run(150) takes two steps and run(1000) takes ten.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Started intents are drained in order, and those with no component (the system's permission
     * screen) are dropped; the result is null once the queue is empty.
     */
    private Intent nextStarted() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    /** The menu page the last tap started. */
    private DzListViewActivity openPage() throws Exception {
        // A short run lets the tap's posted start reach the queue before it is read.
        run(100);
        Intent page = nextStarted();
        assertEquals(DzListViewActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(DzListViewActivity.class, page).setup().get();
    }

    private static ListView list(DzListViewActivity page) {
        return page.findViewById(R.id.lv_listview);
    }

    /**
     * This reads the adapter's items, not its views: only MenuItem2 entries with a name count, so
     * items of other types add nothing.
     */
    private static List<String> rows(DzListViewActivity page) {
        ListAdapter adapter = list(page).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).itemName != null) names.add(String.valueOf(((MenuItem2) item).itemName));
        }
        return names;
    }

    /** The row of a menu page that shows the name (scrolled to). */
    private static View row(DzListViewActivity page, String name) {
        // Each row view is built fresh with a null convertView, so a row is found even when it
        // would be scrolled off screen; the first match wins.
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list(page));
            if (shows(row, name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the text view (a dialog's button) that shows the text. */
    private static boolean tap(View view, String text) {
        // The result is true whether or not a listener handled the click, so the search stops at
        // the first view that matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick() || true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean switchedOn(DzListViewActivity page, String name) {
        // The row must contain the switcher view, or this fails.
        return ((com.syrovia.view.SwitchButton) row(page, name).findViewById(DialogViewRes.listitem_switcher)).isChecked();
    }

    @Test
    public void aVisitorsSettingsSetTheScanTypesAndListThePermissions() throws Exception {
        assertEquals("Settings", settings.getTitle().toString());
        // The order is checked too, not just which rows are present.
        assertEquals(List.of("Scanning", "Check fonts", "Clear cache", "Permissions", "Check for updates", "About"), rows(settings));

        row(settings, "Scanning").performClick();
        // The controller is kept so that the page can be paused later.
        ActivityController<DzListViewActivity> scanning = Robolectric.buildActivity(DzListViewActivity.class, openNext()).setup();
        DzListViewActivity page = scanning.get();
        assertEquals("Scanning", page.getTitle().toString());
        // A scanScope of 2 switches on only the bar code row.
        assertTrue(switchedOn(page, "Bar code"));
        assertFalse(switchedOn(page, "QR code"));
        assertFalse(switchedOn(page, "Other codes"));
        row(page, "QR code").findViewById(DialogViewRes.listitem_switcher).performClick();
        // The choice is saved when the page pauses; the static is then reset to 0, so after load()
        // a value of 6 (2 | 4) can only have come from the file.
        scanning.pause(); // leaving the page keeps the choice
        DzPublicSetting.scanScope = 0;
        assertTrue(GlobalManager.load());
        assertEquals(2 | 4, DzPublicSetting.scanScope);

        row(settings, "Permissions").performClick();
        DzListViewActivity permissions = openPage();
        assertEquals(app.getString(R.string.DzCommon_privacy_app_permission), permissions.getTitle().toString());
        assertTrue(rows(permissions).toString(), rows(permissions).contains("Camera"));
    }

    /**
     * Returns the intent without building it, so a caller can keep the controller.
     */
    private Intent openNext() throws Exception {
        run(100);
        return nextStarted();
    }

    @Test
    public void theLastScanTypeCannotBeSwitchedOff() throws Exception {
        row(settings, "Scanning").performClick();
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, openNext()).setup().get();
        // With the bar code as the only type on, switching it off would leave none, so a toast is
        // shown and the scope stays at 2.
        row(page, "Bar code").findViewById(DialogViewRes.listitem_switcher).performClick();
        assertEquals(app.getString(R.string.scan_none_scope), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DzPublicSetting.scanScope);
    }

    @Test
    public void checkFontsFetchesAMissingFontOfTheOnlineTemplates() throws Exception {
        // The online templates of the city are written in DroidSansFallback; the font is deleted.
        FontManager.deleteFont(FontManager.getFontStatus("DroidSansFallback").fontInfo);
        File font = new File(CacheDirs.fontDir, "DroidSansFallback.ttf");
        assertFalse(font.exists());

        row(settings, "Check fonts").performClick();
        // The success toast comes first; the download takes a further 1500 ms of run time before
        // the file and its status are checked.
        run(600);
        assertEquals(app.getString(R.string.setting_check_font_success), ShadowToast.getTextOfLatestToast());
        run(1500);
        assertTrue(font.isFile());
        assertEquals(FontManager.FontStatus.IsAvailable, FontManager.getFontStatus("DroidSansFallback").fontStatus);
    }

    @Test
    public void clearingTheTemplatesEmptiesTheLocalList() throws Exception {
        // The start must have loaded local templates, or an empty list afterwards would prove
        // nothing.
        assertFalse(LabelsManager.sLocalLabels.getLabels().isEmpty());
        row(settings, "Clear cache").performClick();
        DzListViewActivity cache = openPage();
        assertTrue(rows(cache).containsAll(List.of("Clear local tobaccos", "Clear templates")));

        row(cache, "Clear templates").performClick();
        // The confirmation dialog carries the Delete all button.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete all"));
        run(500);
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        // Once the clear succeeds, the cache page finishes itself.
        assertTrue(cache.isFinishing());
        assertEquals(List.of(), FileUtils.listFileNames(CacheDirs.localLabelDir, "*.wdfx"));
        assertTrue(LabelsManager.sLocalLabels.getLabels().isEmpty());
    }

    @Test
    public void clearingTheLocalTobaccosEmptiesThoseOfTheDevice() throws Exception {
        // A tobacco the visitor added on this device.
        ITobacco.Tobacco own = new ITobacco.Tobacco();
        own.id = "own-01";
        own.tobaccoName = "自选(软)";
        TobaccoManager.mLocalTobaccoMap.put(own.id, own);
        // The save runs on the looper, so run(200) gives it time to write before the clear.
        TobaccoManager.saveTobaccos(IUserMessage.getId());
        run(200);

        row(settings, "Clear cache").performClick();
        DzListViewActivity cache = openPage();
        row(cache, "Clear local tobaccos").performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete all"));
        run(500);
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertTrue(cache.isFinishing());
        // Reloading from storage shows that the saved tobaccos were removed, not only the map held
        // in memory.
        TobaccoManager.loadTobaccos(IUserMessage.getId());
        assertTrue(TobaccoManager.mLocalTobaccoMap.isEmpty());
    }
}
