/*
 * Drives the app under Robolectric with a paused main looper, from the launcher intent through the
 * splash agreement, the permission request and the home screen, against a stub server started
 * afresh for each test. The helpers build on one another. launch builds the splash from the launch
 * intent. startToHome agrees, grants the permissions, follows the intent the splash started into
 * MainActivity and declines the location prompt. openSettings and logIn carry on from that home.
 * Because the looper is paused, every step that waits on a server answer or a delayed post is
 * followed by run, which alternates real sleeps with idling the looper.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.TypedPrefs;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.DzHelpActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.ITobacco;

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
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import grid.GridItem;
import storage.CacheDirs;
import stub.server.StubServer;

/**
 * The start from the launcher to the home over the stub server, as a user goes: the first-start
 * agreement, the permission step, the visitor home, a login, help, about and the update checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startToHome so that logIn can pause that same home and later deliver the login's
     * return intent to it; it stays null in tests that never reach the home.
     */
    private ActivityController<MainActivity> homeController;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Reset runs after start in every test, because tests such as
        // theSilentCheckOffersANewerVersion change StubServer.data() in place.
        StubServer.reset();
        // The prefs are static across tests: this is a first start of a visitor.
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        // With isFirstStart gone the splash shows the agreement dialog, which launch and
        // startToHome take as the latest dialog.
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) prefs.remove(key);
    }

    @After
    public void tearDown() {
        // Runs after failures too, so the next test's start does not meet a server that is still
        // running.
        StubServer.stop();
    }

    /** Runs the main looper for the given time in steps of 100 ms; the stub server answers between them. */
    static void run(long millis) throws InterruptedException {
        // Each step advances the looper clock by 100 ms, so run(1000) makes 10 steps. A value that
        // is not a multiple of 100 rounds up: run(150) makes steps at t=0 and t=100, which is 200
        // ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50); // the stub server answers on its own threads meanwhile
            // idleFor moves the paused looper's clock forward and runs every post due within that
            // window, including delayed ones.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The loop does not stop at the first match, so the last showing dialog of the type in the
     * shown order wins; it returns null when none is showing.
     */
    private static Dialog shownDialog(Class<?> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && type.isInstance(dialog)) found = dialog;
        }
        return found;
    }

    /** Answers the last permission request of the activity as a user who allows it. */
    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // Nothing is answered when the activity made no request, for example when no permission
        // step ran.
        if (request == null) return;
        // The grant goes into the shadow application before the callback, so permission checks
        // made inside onRequestPermissionsResult already see the permissions as granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED entry per requested permission, in the same order, as the
        // callback expects.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The next activity the app started, skipping the system's permission screen. */
    private Intent nextStarted() {
        Intent intent;
        // getNextStartedActivity removes each intent from the queue. Intents without a component,
        // such as the system permission screen, are skipped and lost. It returns null once the
        // queue is empty, which disagreeingEndsTheApp relies on.
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    private ActivityController<SplashActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher activity is no longer the splash.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start, postCreate, resume and visible in one
        // call.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Launcher to home as a visitor: agree, allow the permissions, decline the location prompt. */
    private MainActivity startToHome() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_agree).performClick();
        // Lets the agree click's posted work run before the permission answer arrives.
        run(100);
        allowPermissions(splash.get());
        run(1000);
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes itself after starting the home; the controller then destroys it as
        // the system would.
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        // The home is built from the exact intent the splash started, so any extras it carries
        // reach MainActivity.
        homeController = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = homeController.get();
        run(500);
        // The location prompt may not show at all, so a null result is tolerated; options1 is the
        // button that declines.
        Dialog location = shownDialog(CheckPermissionDialog.class);
        if (location != null) location.findViewById(R.id.options1).performClick();
        // Three seconds of looper time cover the silent update check at 2 s as well as the city
        // version and tobacco list answers that the visitor test asserts.
        run(3000);
        return home;
    }

    /**
     * Reads the GridItem texts in adapter order; the tests compare ordered lists, so a reordered
     * grid fails.
     */
    private static List<String> tiles(MainActivity home) {
        ListAdapter adapter = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((GridItem) adapter.getItem(i)).text.toString());
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a menu page (settings) whose name is the given text, clicked. */
    private static void clickRow(DzListViewActivity page, String name) {
        ListView list = page.findViewById(R.id.lv_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuItem2 && name.equals(String.valueOf(((MenuItem2) item).itemName))) {
                ((MenuItem2) item).onClick(adapter.getView(i, null, list));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private DzListViewActivity openSettings(MainActivity home) throws Exception {
        ListAdapter grid = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
        ((GridItem) grid.getItem(tiles(home).indexOf("Settings"))).listener.onClick(null);
        run(100);
        Intent page = nextStarted();
        assertEquals(DzListViewActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(DzListViewActivity.class, page).setup().get();
    }

    @Test
    public void startsToTheVisitorHome() throws Exception {
        MainActivity home = startToHome();

        assertEquals(List.of("Tobacco list", "Easy print", "Tobacco search", "Print history", "Settings"), tiles(home));
        assertEquals("Default city · change city / log in", text(home, R.id.cityName));
        // The default city's version and tobacco list, from the stub server (5 tobaccos of 长沙市).
        assertEquals("1", VersionManager.mLocalCityVersion.tobaccoVersion);
        // The map's iteration order is not relied on: names are gathered into a TreeSet and
        // compared as sets.
        assertEquals(5, LocalTobaccoManager.mTobaccoMap.size());
        Set<String> names = new TreeSet<>();
        for (ITobacco.Tobacco tobacco : LocalTobaccoManager.mTobaccoMap.values()) names.add(tobacco.tobaccoName);
        assertEquals(new TreeSet<>(List.of("湘江(硬红)", "岳麓(精品)", "橘洲(软蓝)", "麓山(细支)", "星城(硬金)")), names);
        // The online labels of the visitor's cloud id (cloud-cs: the template for all and its own).
        assertEquals("cloud-cs", LabelsManager.getOnlineUserID());
        List<String> online = new ArrayList<>();
        for (LabelsManager.LabelInfo label : LabelsManager.sOnlineLabels.getLabels()) online.add(label.labelName);
        assertEquals(List.of("卷烟价签 40x30", "卷烟价签 60x40"), online);
        // The bundled fonts and templates were unpacked, and the local label is listed.
        assertTrue(new File(CacheDirs.fontDir, "HarmonyOS Sans.ttf").isFile());
        List<String> local = new ArrayList<>();
        for (LabelsManager.LabelInfo label : LabelsManager.sLocalLabels.getLabels()) local.add(label.fileName);
        assertTrue(local.toString(), local.contains("3F6B1C2A-8D4E-4A57-9B21-6C0D5E7F8A90.wdfx"));
        // The silent update check at 2 s found the stub's version 1, the app's own: nothing offered.
        assertNull(updateOffer());
    }

    /** The showing dialog that offers a new version, if any. */
    private static AlertDialog updateOffer() {
        // An offer is recognised by a message that starts with "Version ". The check for a message
        // view comes first because messageOf would fail on an AlertDialog that has none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && dialog.findViewById(android.R.id.message) != null
                    && messageOf((AlertDialog) dialog).startsWith("Version ")) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void theSilentCheckOffersANewerVersion() throws Exception {
        // The stub data is changed before the start so that the silent check made during
        // startToHome already sees version code 2.
        JSONObject update = StubServer.data().getJSONObject("update");
        update.put("versionCode", 2);
        update.put("versionName", "1.0.1");
        startToHome();
        AlertDialog offer = updateOffer();
        assertNotNull(offer);
        // Only the first line of the message is compared; any release notes after the line break
        // are ignored.
        assertEquals("Version 1.0.1 is available.", messageOf(offer).split("\n")[0]);
        assertEquals("Download new version", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void disagreeingEndsTheApp() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The previous manager is kept so the finally block can restore it whether or not exit was
        // called.
        SecurityManager before = System.getSecurityManager();
        Integer exitStatus = null;
        // This manager allows every permission check and turns System.exit into an AppExit
        // exception that the test catches, so the app's exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit(status);
            }
        });
        try {
            // The exit may happen during the click itself or in a post run by run(500); the try
            // block covers both.
            agreement.findViewById(R.id.tv_cancel).performClick();
            run(500);
        } catch (AppExit exit) {
            exitStatus = exit.status;
        } finally {
            System.setSecurityManager(before);
        }
        // exitStatus stays null, and this assertion fails, when exit was never called.
        assertEquals(Integer.valueOf(1), exitStatus);
        // ShadowProcess records killProcess calls, so the app is expected to kill its own process
        // as well as exit with status 1.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // No permission step and no home.
        assertNull(Shadows.shadowOf(splash.get()).getLastRequestedPermission());
        assertNull(nextStarted());
    }

    /**
     * Extends SecurityException because checkExit may only throw that type; it carries the status
     * passed to System.exit.
     */
    private static class AppExit extends SecurityException {
        final int status;

        AppExit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /** The update dialog of a manual check from the settings page, after the stub has answered. */
    private static AlertDialog checkForUpdate(DzListViewActivity settings) throws Exception {
        clickRow(settings, "Check for updates");
        // The checking message is asserted right after the click, before the looper runs. After
        // run(1000) the same dialog object is returned, with its message expected to have been
        // replaced by the result.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Checking for a new version…", messageOf(dialog));
        run(1000);
        return dialog;
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checkForUpdateTellsNoUpdateFromANewVersion() throws Exception {
        MainActivity home = startToHome();
        DzListViewActivity settings = openSettings(home);

        // The stub's version file says 1, the app is 1: no update.
        AlertDialog dialog = checkForUpdate(settings);
        assertTrue(dialog.isShowing());
        assertEquals("You already have the latest version.", messageOf(dialog));
        // Dismissed so that the second check's getLatestDialog is the dialog opened by the new
        // click.
        dialog.dismiss();

        // The stub's version file now says 2: the new version is offered for download.
        JSONObject update = StubServer.data().getJSONObject("update");
        // The change goes into the running stub's data and is seen on the next request without a
        // restart.
        update.put("versionCode", 2);
        update.put("versionName", "1.0.1");
        dialog = checkForUpdate(settings);
        assertTrue(dialog.isShowing());
        assertTrue(messageOf(dialog), messageOf(dialog).startsWith("Version 1.0.1 is available."));
        assertEquals("Download new version", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void helpAndAboutOpenFromTheHome() throws Exception {
        MainActivity home = startToHome();

        home.findViewById(R.id.help).performClick();
        run(100);
        Intent help = nextStarted();
        assertEquals(DzHelpActivity.class.getName(), help.getComponent().getClassName());
        DzHelpActivity helpPage = Robolectric.buildActivity(DzHelpActivity.class, help).setup().get();
        run(100);
        // The help page's WebView is found by walking its decor view, and the shadow records the
        // last URL it was asked to load.
        WebView page = findWebView(helpPage.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:8090/help?language=zh", Shadows.shadowOf(page).getLastLoadedUrl());

        // Settings opens from the same home without going back, because the test builds each
        // started activity itself.
        DzListViewActivity settings = openSettings(home);
        clickRow(settings, "About");
        Intent about = nextStarted();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutPage = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(text(aboutPage, R.id.app_version), text(aboutPage, R.id.app_version).contains("1.0.0"));
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the visitor home, logs in (login city 长沙市, set as the city page sets it) and comes back home. */
    private MainActivity logIn(String user, String password) throws Exception {
        MainActivity home = startToHome();
        // The home is paused and stopped as it would be while the login page is in front.
        homeController.pause().stop();
        DzPublicSetting.loginCityName = "长沙市";
        ActivityController<LoginActivity> login =
                Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        ((EditText) login.get().findViewById(R.id.userName)).setText(user);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        login.get().findViewById(R.id.tv_login).performClick();
        run(3000);
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP | SINGLE_TOP: the login page goes, the home gets the intent and comes back.
        login.pause().stop().destroy();
        // The return intent is delivered to the existing home instance through newIntent, then
        // restarted and resumed; logIn returns that same instance.
        homeController.newIntent(back).restart().resume();
        run(2000);
        return home;
    }

    @Test
    public void showsTheUserHomeAfterALogin() throws Exception {
        MainActivity home = logIn("manager", "manager123");
        // After a login the user name shows in place of the city selector.
        assertEquals(View.VISIBLE, home.findViewById(R.id.userName).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cityLayout).getVisibility());
        assertEquals("manager（长沙市 芙蓉区）", text(home, R.id.userName));
        // A county user (flag 0) whose role holds user management (permission flag 1).
        assertEquals(List.of("Tobacco list", "Easy print", "Tobacco search", "Favourites", "Users", "Print history",
                "Print statistics", "Settings"), tiles(home));
    }

    @Test
    public void showsTheCityAdminHomeAfterALogin() throws Exception {
        MainActivity home = logIn("admin", "admin123");
        assertEquals("admin（长沙市）", text(home, R.id.userName));
        assertEquals(List.of("Tobacco list", "Easy print", "Tobacco search", "Favourites", "Counties", "Roles", "Users",
                "Print history", "Print statistics", "Settings"), tiles(home));
    }
}
