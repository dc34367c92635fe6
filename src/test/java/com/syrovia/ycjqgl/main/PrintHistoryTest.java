package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syrovia.common.DataHolder;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ITobacco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import grid.GridItem;
import stub.server.StubServer;

/**
 * The print history of the county user shop over the stub server and the printer stand-in: what
 * the print screen recorded, a reprint from it and deleting entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintHistoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File printed;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Prefs, settings and the app's private folder (its path fixed at the first test) outlive a
        // test: a first start with the settings' defaults and no saved data.
        FileUtils.delete(com.syrovia.cloud.GlobalManager.sPrivatePath);
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser", "showPrintPriceTips"}) prefs.remove(key);
        DzPublicSetting.labelInfoCache.clear();
        DzPublicSetting.stringSettings = new HashMap<>();
        DzPublicSetting.sortIndex = 0;
        DzPublicSetting.oneSetting = 1;
        DzPublicSetting.showStock = true;
        DzPublicSetting.showPrices = true;
        DzPublicSetting.autoSave = true;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        printed = folder.newFolder("printed");
        System.setProperty("printer.output.dir", printed.getPath());
    }

    @After
    public void tearDown() {
        DzPrinterManager.release();
        StubServer.stop();
        System.clearProperty("printer.output.dir");
    }

    /**
     * Logged in as shop with printer DP30S-20230001 connected, 湘江(硬红) and 岳麓(精品) printed on
     * the print screen; then the home's print history tile tapped: the history screen.
     */
    private DzListViewActivity openHistory() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        StartTest.run(100);
        StartTest.allowPermissions(splash.get());
        StartTest.run(1000);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        StartTest.run(500);
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog instanceof CheckPermissionDialog) dialog.findViewById(R.id.options1).performClick();
        }
        StartTest.run(3000);
        home.pause().stop();
        DzPublicSetting.loginCityName = "长沙市";
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.userName)).setText("shop");
        ((EditText) login.get().findViewById(R.id.password)).setText("shop123");
        login.get().findViewById(R.id.tv_login).performClick();
        StartTest.run(3000);
        login.pause().stop().destroy();
        home.newIntent(nextStarted()).restart().resume();
        StartTest.run(2000);

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT);
        PrinterUtils.Device printer = PrinterUtils.getInstance().getDevices().get(0);
        DzPrinterManager.connect(new DzPrinterInfo(printer.name, printer.macAddress, 31), DzPrinterManager.DzConnectCause.Manual);
        StartTest.run(1000);
        List<ITobacco.Tobacco> tobaccos = new ArrayList<>(List.of(TobaccoManager.mTobaccoMap.get("tob-01"), TobaccoManager.mTobaccoMap.get("tob-02")));
        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccos);
        PrintTobaccoActivity print = Robolectric.buildActivity(PrintTobaccoActivity.class, new Intent(app, PrintTobaccoActivity.class)).setup().get();
        StartTest.run(500);
        Dialog tips = ShadowDialog.getLatestDialog();
        for (int page = 0; page < 3; page++) tips.findViewById(R.id.tip_dialog_next).performClick();
        print.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertTrue(print.isFinishing());

        ListAdapter grid = ((GridView) home.get().findViewById(R.id.gridView)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            GridItem tile = (GridItem) grid.getItem(i);
            if ("Print history".contentEquals(tile.text)) tile.listener.onClick(null);
        }
        StartTest.run(100);
        DzListViewActivity history = Robolectric.buildActivity(DzListViewActivity.class, nextStarted()).setup().get();
        StartTest.run(100);
        return history;
    }

    private Intent nextStarted() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    /** The rows of the history list: each row's texts. */
    private static List<List<String>> rows(DzListViewActivity history) {
        ListView list = history.findViewById(R.id.lv_listview);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            if (!texts.isEmpty()) rows.add(texts);
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The view of the row that shows the tobacco's name. */
    private static View row(DzListViewActivity history, String name) {
        ListView list = history.findViewById(R.id.lv_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView nameView = row.findViewById(R.id.tobacco_item_name);
            if (nameView != null && name.contentEquals(nameView.getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void reprintsAnEntryAtItsPrintedPriceWithoutCountingItAgain() throws Exception {
        DzListViewActivity history = openHistory();
        assertEquals("Print history", history.getTitle().toString());
        // Each printed tobacco with its print time and the price it was printed at.
        String printTime = PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-02").printTime;
        String printTime1 = PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-01").printTime;
        assertEquals(List.of(List.of("岳麓(精品)", printTime, "¥26.00"), List.of("湘江(硬红)", printTime1, "¥10.00")), rows(history));

        row(history, "岳麓(精品)").findViewById(R.id.tobacco_item_print).performClick();
        Intent reprint = nextStarted();
        assertEquals(PrintTobaccoActivity.class.getName(), reprint.getComponent().getClassName());
        PrintTobaccoActivity screen = Robolectric.buildActivity(PrintTobaccoActivity.class, reprint).setup().get();
        StartTest.run(500);
        ListView list = screen.findViewById(R.id.print_setting_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
        assertEquals("岳麓(精品)", texts.get(0));
        assertEquals("26.00元", texts.get(texts.indexOf("Printed price") + 1));
        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);

        // A third page, of 岳麓(精品); neither the history nor the server count it again (5 + 1).
        File[] pages = printed.listFiles();
        Arrays.sort(pages);
        assertEquals(3, pages.length);
        BufferedImage image = ImageIO.read(pages[2]);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        assertEquals("6901234000023", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        assertTrue(screen.isFinishing());
        assertEquals(printTime, PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-02").printTime);
        for (Object o : StubServer.data().getJSONArray("prints")) {
            JSONObject r = (JSONObject) o;
            if ("user-shop".equals(r.getString("userId")) && "tob-02".equals(r.getString("tobaccoId"))) assertEquals(6, r.getIntValue("pages"));
        }
    }

    @Test
    public void deletesTheCheckedEntries() throws Exception {
        DzListViewActivity history = openHistory();
        TextView delete = history.findViewById(R.id.title_option);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        assertEquals("Select the entries to delete", ShadowToast.getTextOfLatestToast());

        // 湘江(硬红) checked and deleted: 岳麓(精品) stays, also in the saved history.
        row(history, "湘江(硬红)").performClick();
        delete.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        assertEquals("岳麓(精品)", rows(history).get(0).get(0));
        assertEquals(1, rows(history).size());
        StartTest.run(500);
        PrintHistoryManager.loadPrintHistory("city-cs");
        assertEquals(List.of("tob-02"), new ArrayList<>(PrintHistoryManager.mPrintHistoryMap.get("city-cs").keySet()));

        // Nothing checked: nothing to print. All checked and deleted: the list is empty.
        history.findViewById(R.id.tv_operation3).performClick();
        assertEquals("Select the labels to print", ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.tv_operation2).performClick();
        delete.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        assertEquals(List.of(List.of("Nothing printed yet")), rows(history));
        assertEquals(View.GONE, delete.getVisibility());
    }

    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }
}
