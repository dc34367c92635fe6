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
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.menu.MenuItem2;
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

import stub.server.StubServer;

/**
 * Printing tobacco labels on the print screen over the stub server and the printer stand-in, as the
 * county user shop (芙蓉区, where 岳麓(精品) costs 26): preview, price options, printer settings,
 * the printed pages, the history and the upload of the print record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTobaccoTest {
    /** The online template 卷烟价签 40x30, the first label of the city, with the bar code field. */
    private static final String TEMPLATE = "7C1D2E3F-0A4B-4C5D-8E9F-102132435465";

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
        DzPublicSetting.enabledFlag = true;
        DzPublicSetting.showStock = true;
        DzPublicSetting.showPrices = true;
        DzPublicSetting.autoSave = true;
        // A user's finger puts a phone in touch mode: the settings list then starts at its top.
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
     * From the launcher to the home, logged in as shop; with connect, printer DP30S-20230001
     * connected; then the print screen of the tobaccos opened as the tobacco list opens it, and its
     * price tips read through.
     */
    private PrintTobaccoActivity openPrintScreen(boolean connect, String... tobaccoIds) throws Exception {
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

        if (connect) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT);
            PrinterUtils.Device printer = PrinterUtils.getInstance().getDevices().get(0);
            DzPrinterManager.connect(new DzPrinterInfo(printer.name, printer.macAddress, 31), DzPrinterManager.DzConnectCause.Manual);
            StartTest.run(1000);
        }
        List<ITobacco.Tobacco> tobaccos = new ArrayList<>();
        for (String id : tobaccoIds) tobaccos.add(TobaccoManager.mTobaccoMap.get(id));
        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccos);
        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
        PrintTobaccoActivity screen = Robolectric.buildActivity(PrintTobaccoActivity.class, new Intent(app, PrintTobaccoActivity.class)).setup().get();
        StartTest.run(500);
        Dialog tips = ShadowDialog.getLatestDialog();
        for (int page = 0; page < 3; page++) tips.findViewById(R.id.tip_dialog_next).performClick();
        assertFalse(tips.isShowing());
        return screen;
    }

    private Intent nextStarted() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    /** The texts of the rows under the preview, top down, as the user reads them. */
    private static List<String> rows(PrintTobaccoActivity screen) {
        ListView list = screen.findViewById(R.id.print_setting_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The text after the given one in the list. */
    private static String after(List<String> texts, String text) {
        return texts.get(texts.indexOf(text) + 1);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row whose name is the text. */
    private static View row(PrintTobaccoActivity screen, String name) {
        ListView list = screen.findViewById(R.id.print_setting_list_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (!(item instanceof MenuItem2)) continue;
            Object itemName = ((MenuItem2) item).itemName;
            if (name.equals(itemName instanceof Integer ? ResourceUtils.getString((Integer) itemName) : String.valueOf(itemName))) return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row " + name + " in " + rows(screen));
    }

    /** Taps the view under root that shows the text. */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The printed pages in print order (by the printer's page number at the end of the name). */
    private File[] pages() {
        File[] pages = printed.listFiles();
        Arrays.sort(pages, (a, b) -> a.getName().substring(a.getName().lastIndexOf('_')).compareTo(b.getName().substring(b.getName().lastIndexOf('_'))));
        return pages;
    }

    /** The bar codes of the printed pages, in print order; each page is a 40x30 mm label at 203 dpi. */
    private List<String> printedCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        for (File page : pages()) {
            BufferedImage image = ImageIO.read(page);
            assertEquals(320, image.getWidth());
            assertEquals(240, image.getHeight());
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            codes.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        }
        return codes;
    }

    /** The dark dots in the price field (x 22-38 mm, y 11-19 mm, above the bar code) of the printed page. */
    private int priceInk(int page) throws Exception {
        BufferedImage image = ImageIO.read(pages()[page]);
        int ink = 0;
        for (int y = 88; y < 152; y++) {
            for (int x = 176; x < 304; x++) if ((image.getRGB(x, y) & 0xff) < 128) ink++;
        }
        return ink;
    }

    /** The pages the stub server holds for shop, template 卷烟价签 40x30 and the tobacco. */
    private static int serverPages(String tobaccoId) {
        for (Object o : StubServer.data().getJSONArray("prints")) {
            JSONObject r = (JSONObject) o;
            if (TEMPLATE.equals(r.getString("templateID")) && "user-shop".equals(r.getString("userId"))
                    && tobaccoId.equals(r.getString("tobaccoId"))) return r.getIntValue("pages");
        }
        return 0;
    }

    private static ITobacco.Tobacco history(String tobaccoId) {
        return PrintHistoryManager.mPrintHistoryMap.get("city-cs").get(tobaccoId);
    }

    @Test
    public void printsTheTobaccosLabelAndUploadsThePrint() throws Exception {
        PrintTobaccoActivity screen = openPrintScreen(true, "tob-02");
        assertEquals("DP30S-20230001", ((TextView) screen.findViewById(R.id.printer_status_view)).getText().toString());
        List<String> rows = rows(screen);
        assertEquals(List.of("岳麓(精品)", "1 / 1", "卷烟价签 40x30", "Change template", "40mm x 30mm", "Adjust label"), rows.subList(0, 6));

        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);

        // One page with the tobacco's bar code; the screen closes on the last page.
        assertEquals(List.of("6901234000023"), printedCodes());
        assertEquals("Printing finished", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Kept in the city's history with the county price it was printed at, and counted on the
        // server (5 pages before).
        assertEquals(26.0, history("tob-02").price, 0);
        assertFalse(history("tob-02").printTime.isEmpty());
        assertEquals(6, serverPages("tob-02"));
    }

    @Test
    public void withoutAPrinterThePrinterScreenOpensAndNothingPrints() throws Exception {
        PrintTobaccoActivity screen = openPrintScreen(false, "tob-02");
        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(1000);

        assertEquals("Please connect a printer first.", ShadowToast.getTextOfLatestToast());
        assertEquals(DzListViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, printed.list().length);
        assertFalse(screen.isFinishing());
        assertEquals(5, serverPages("tob-02"));
    }

    @Test
    public void anOwnPriceIsPrintedAndKeptAndAPriceOffLeavesItOut() throws Exception {
        PrintTobaccoActivity screen = openPrintScreen(true, "tob-02");
        // The own price is on and none is set yet: the row asks for one.
        assertEquals("Tap to set", after(rows(screen), "Local price"));
        row(screen, "Local price").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class)).setText("27.5");
        assertTrue(tap(dialog, "OK"));
        assertEquals("27.50元", after(rows(screen), "Local price"));

        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertEquals(List.of("6901234000023"), printedCodes());
        assertEquals(27.5, history("tob-02").price, 0);
        assertTrue(priceInk(0) > 0);

        // Opened again, the price switched off: no price rows, no price on the label.
        screen = Robolectric.buildActivity(PrintTobaccoActivity.class, new Intent(app, PrintTobaccoActivity.class)).setup().get();
        StartTest.run(500);
        row(screen, "Print the price").findViewById(DialogViewRes.listitem_switcher).performClick();
        assertFalse(rows(screen).contains("Local price"));
        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertEquals(List.of("6901234000023", "6901234000023"), printedCodes());
        assertEquals(0, priceInk(1));
    }

    @Test
    public void copiesOfSeveralTobaccosPrintCollated() throws Exception {
        PrintTobaccoActivity screen = openPrintScreen(true, "tob-01", "tob-03");
        assertEquals(List.of("湘江(硬红)", "1 / 2"), rows(screen).subList(0, 2));
        ListView list = screen.findViewById(R.id.print_setting_list_view);
        list.getChildAt(3).findViewById(R.id.navigator_next).performClick();
        assertEquals(List.of("橘洲(软蓝)", "2 / 2"), rows(screen).subList(0, 2));

        // Two copies: the collate switch shows up, on.
        row(screen, "Copies").findViewById(DialogViewRes.img_add).performClick();
        List<String> rows = rows(screen);
        assertEquals("2", after(rows, "Copies"));
        assertTrue(((SwitchButton) row(screen, "Collate").findViewById(DialogViewRes.listitem_switcher)).isChecked());

        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(5000);
        // Each tobacco once, then again; every page counted (12 pages of 湘江(硬红) before).
        assertEquals(List.of("6901234000016", "6901234000030", "6901234000016", "6901234000030"), printedCodes());
        assertEquals(14, serverPages("tob-01"));
        assertEquals(2, serverPages("tob-03"));
    }
}
