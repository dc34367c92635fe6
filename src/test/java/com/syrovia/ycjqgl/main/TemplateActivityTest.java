/*
 * Opens the template screen through the real start flow and the home's Easy print tile, then
 * checks its two tabs, choosing a template, scanning a template code and deleting a local
 * template, against the stub server. It reuses StartTest's static run and allowPermissions, so the
 * paused main looper moves only inside those calls. setUp removes the saved settings and
 * operational files, the static city template choices and the local template folder. Each test
 * therefore starts with only the template that the start unpacks. The view helpers walk adapters
 * or view trees to find rows and buttons by file name or by the text they show.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.code.parse.CodeInfo;
import grid.GridItem;
import items.LabelItem;
import storage.CacheDirs;
import stub.server.StubServer;

/**
 * The template screen as a visitor reaches it from the home's Easy print tile: the online and
 * local lists, picking one, a template code scanned (typed in on the scanner screen) fetched from
 * the cloud, and deleting a local template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TemplateActivityTest {
    /**
     * The bundled template's file name; after setUp it is the only entry on the local tab.
     */
    private static final String BUNDLED = "3F6B1C2A-8D4E-4A57-9B21-6C0D5E7F8A90.wdfx";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install of a visitor who has seen the print tips: no settings, only the bundled templates. */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) prefs.remove(key);
        prefs.put("showScanPrintTips", true);
        // Removes both saved files so no template choice or operational state from an earlier test
        // is loaded; delete's false result for a missing file is ignored.
        for (String file : new String[]{GlobalManager.fnGlobalSetting, OperationalControl.fnOperational}) new File(GlobalManager.sPrivatePath + file).delete();
        DzPublicSetting.cityLabels.clear(); // static: what an earlier test chose
        // The local folder is emptied so the local tab shows only what the start puts back.
        FileUtils.delete(CacheDirs.localLabelDir);
    }

    /** Deleted templates come back at the next start, as on a fresh install. */
    @After
    public void tearDown() {
        new File(GlobalManager.sPrivatePath + OperationalControl.fnOperational).delete();
        StubServer.stop();
    }

    /**
     * Same as StartTest's helper: it consumes queued intents and skips those without a component.
     */
    private Intent nextStarted() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    /**
     * From the launcher to the visitor home (agree, allow, decline the location prompt), then the
     * Easy print tile: no template is chosen for the city yet, so the template screen opens.
     */
    private TemplateActivity openTemplates() throws Exception {
        // The same path as StartTest.startToHome, without its assertions and without keeping the
        // controllers.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        StartTest.run(100);
        StartTest.allowPermissions(splash.get());
        StartTest.run(1000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        StartTest.run(500);
        // The shown dialogs are iterated over a copy because clicking a button can change that
        // list during the loop.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog instanceof CheckPermissionDialog) dialog.findViewById(R.id.options1).performClick();
        }
        StartTest.run(3000);
        ListAdapter grid = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
        // Index 1 is asserted to be Easy print before clicking, so a reordered grid fails here
        // instead of opening another screen.
        assertEquals("Easy print", ((GridItem) grid.getItem(1)).text.toString());
        ((GridItem) grid.getItem(1)).listener.onClick(null);
        StartTest.run(100);
        Intent templates = nextStarted();
        assertEquals(TemplateActivity.class.getName(), templates.getComponent().getClassName());
        // The home shows this toast because setUp left no template chosen for the city.
        assertEquals(app.getString(R.string.msg_choose_template_first), ShadowToast.getTextOfLatestToast());
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, templates).setup().get();
        // Gives the stub server time to answer with the online template list.
        StartTest.run(1000);
        return activity;
    }

    private static ListView list(TemplateActivity activity) {
        return activity.findViewById(R.id.templateList);
    }

    /** The template rows shown, by their file names. */
    private static List<String> rows(TemplateActivity activity) {
        // Only LabelItem entries count; other adapter items, such as a margin entry, are left out.
        ListAdapter adapter = list(activity).getAdapter();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LabelItem) files.add(((LabelItem) adapter.getItem(i)).getLabelInfo().fileName);
        }
        return files;
    }

    /**
     * Returns a freshly inflated view for the row, so clicks go to the listeners the adapter sets
     * on it; it throws when no row has the file.
     */
    private static View row(TemplateActivity activity, String file) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LabelItem && file.equals(((LabelItem) adapter.getItem(i)).getLabelInfo().fileName)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + file);
    }

    private static void selectTab(TemplateActivity activity, int position) throws Exception {
        activity.tabLayout.getTabLayout().getTabAt(position).select();
        StartTest.run(100);
    }

    /**
     * contentEquals compares against any CharSequence, so styled text matches too; the search is
     * depth-first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The row of the list that shows the text (as if scrolled to), or null. */
    private static View rowShowing(ListView list, String text) {
        // Inflates each row in turn, so rows off screen are found as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) return row;
        }
        return null;
    }

    /** Taps the text view (a dialog's button) that shows the text. */
    private static boolean tap(View view, String text) {
        // Clicks the first TextView, depth-first, whose text equals the given text, and reports
        // true once one is found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick() || true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Returns the first view of the type in depth-first order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps "Scan a template code" and types the code in by hand on the scanner screen (no camera here). */
    private void scan(TemplateActivity activity, String code) throws Exception {
        // The camera permission is granted beforehand so the scan button opens the scanner
        // directly instead of asking.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.scan).performClick();
        StartTest.run(100);
        Intent intent = nextStarted();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        StartTest.run(100);
        // The manual entry row is found by its title string, then clicked like a user tap.
        rowShowing(scanner.get().findViewById(R.id.scan_list_view), app.getString(R.string.DzScanner_scan_manual_input_dialog_title)).performClick();
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(input, EditText.class).setText(code);
        assertTrue(tap(input, "OK"));
        // Confirming the typed code finishes the scanner, which hands the code back to the
        // template screen.
        assertTrue(scanner.get().isFinishing());
        scanner.pause().stop().destroy();
        // Two seconds for the cloud lookup of the code and any dialog or toast that follows it.
        StartTest.run(2000);
    }

    @Test
    public void listsOnlineAndLocalTemplatesAndPicksOne() throws Exception {
        TemplateActivity activity = openTemplates();
        // The online tab: the templates of the visitor's cloud id, from the stub server.
        assertEquals("Templates (2)", activity.getTitle().toString());
        assertEquals(List.of("7C1D2E3F-0A4B-4C5D-8E9F-102132435465.wdfx", "A2B3C4D5-E6F7-4819-9A0B-1C2D3E4F5A6B.wdfx"), rows(activity));
        // The local tab: the bundled template.
        selectTab(activity, 1);
        assertEquals("Templates (1)", activity.getTitle().toString());
        assertEquals(List.of(BUNDLED), rows(activity));

        row(activity, BUNDLED).performClick();
        // Picking a template closes the screen.
        assertTrue(activity.isFinishing());
        // Chosen for the city from the local group, and kept in the settings file.
        assertEquals(BUNDLED, DzPublicSetting.cityLabels.get(IUserMessage.getCityID()).fileName);
        assertEquals(1, DzPublicSetting.labelSource);
        // The static choice is cleared and reloaded from the settings file, which shows that it
        // was saved and not only held in memory.
        DzPublicSetting.cityLabels.clear();
        assertTrue(GlobalManager.load());
        assertEquals(BUNDLED, DzPublicSetting.cityLabels.get(IUserMessage.getCityID()).fileName);
    }

    @Test
    public void aScannedTemplateCodeBringsItsTemplateIntoTheLocalList() throws Exception {
        TemplateActivity activity = openTemplates();
        scan(activity, "https://qr.example/l/GAB57L");

        // The cloud's templates of code GAB57L are offered, all chosen.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ListView offered = chooser.findViewById(R.id.templateList);
        assertEquals(2, offered.getAdapter().getCount()); // the template and a margin
        assertNotNull(rowShowing(offered, "卷烟价签 40x30"));
        chooser.findViewById(R.id.tv_download).performClick();
        StartTest.run(1000);

        String file = "7C1D2E3F-0A4B-4C5D-8E9F-102132435465.wdfx";
        assertEquals(app.getString(R.string.msg_download_ok_scan_template), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(CacheDirs.localLabelDir + file).isFile());
        // After the download the screen switches to the local tab, position 1.
        assertEquals(1, activity.tabLayout.getTabLayout().getSelectedTabPosition());
        assertTrue(rows(activity).toString(), rows(activity).contains(file));
        assertEquals(file, DzPublicSetting.cityLabels.get(IUserMessage.getCityID()).fileName);
    }

    @Test
    public void aCodeTheCloudDoesNotKnowAndPlainTextAreReported() throws Exception {
        TemplateActivity activity = openTemplates();
        // A well-formed template code (right check character) that no template has.
        scan(activity, "https://qr.example/l/GZZ57" + CodeInfo.checkChar("l", "GZZ57"));
        assertEquals(app.getString(R.string.DzDataController_msg_error_scan_template), ShadowToast.getTextOfLatestToast());
        // No chooser opens, so the latest dialog is the scanner's input dialog, already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.tabLayout.getTabLayout().getSelectedTabPosition());
        assertNull(DzPublicSetting.cityLabels.get(IUserMessage.getCityID()));

        // Text that is no code is shown as it is.
        scan(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesALocalTemplateButOffersNoDeleteOnline() throws Exception {
        TemplateActivity activity = openTemplates();
        String online = rows(activity).get(0);
        // Rows on the online tab hide the options button, so they offer no delete.
        assertEquals(View.GONE, row(activity, online).findViewById(R.id.label_item_options).getVisibility());

        selectTab(activity, 1);
        row(activity, BUNDLED).findViewById(R.id.label_item_options).performClick();
        // Delete is tapped in the options dialog opened from the row's options button.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        StartTest.run(1000);
        assertFalse(new File(CacheDirs.localLabelDir + BUNDLED).exists());
        // Both the list and the title count drop to zero.
        assertEquals(List.of(), rows(activity));
        assertEquals("Templates (0)", activity.getTitle().toString());
    }
}
