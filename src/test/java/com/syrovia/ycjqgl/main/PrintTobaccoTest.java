package com.syrovia.ycjqgl.main;

import static app.manage.Screens.answer;
import static app.manage.Screens.printedCodes;
import static app.manage.Screens.serverPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.common.DataHolder;
import com.syrovia.view.DialogViewRes;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.manage.Screens;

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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Screens screens = new Screens();
    private File printed;

    @Before
    public void setUp() throws Exception {
        printed = Screens.startPrinting(folder.newFolder("printed"));
    }

    @After
    public void tearDown() {
        Screens.stopPrinting();
    }

    /** From the launcher to the home, logged in as shop; with connect, printer DP30S-20230001 connected; then the print screen. */
    private PrintTobaccoActivity openPrintScreen(boolean connect, String... tobaccoIds) throws Exception {
        screens.startAsVisitor();
        screens.logIn("shop", "shop123");
        if (connect) Screens.connectPrinter();
        return printScreen(tobaccoIds);
    }

    /** The print screen of the tobaccos opened as the tobacco list opens it, its price tips read through. */
    static PrintTobaccoActivity printScreen(String... tobaccoIds) throws Exception {
        Screens.await(() -> TobaccoManager.mTobaccoMap.keySet().containsAll(List.of(tobaccoIds)));
        List<ITobacco.Tobacco> tobaccos = new ArrayList<>();
        for (String id : tobaccoIds) tobaccos.add(TobaccoManager.mTobaccoMap.get(id));
        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccos);
        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
        PrintTobaccoActivity screen = Robolectric.buildActivity(PrintTobaccoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintTobaccoActivity.class)).setup().get();
        StartTest.run(500);
        Dialog tips = ShadowDialog.getLatestDialog();
        for (int page = 0; page < 3; page++) tips.findViewById(R.id.tip_dialog_next).performClick();
        assertFalse(tips.isShowing());
        return screen;
    }

    /** The texts of the rows under the preview, top down, as the user reads them. */
    static List<String> rows(PrintTobaccoActivity screen) {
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
    static String after(List<String> texts, String text) {
        return texts.get(texts.indexOf(text) + 1);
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

    /** The dark dots in the price field (x 22-38 mm, y 11-19 mm, above the bar code) of the printed page. */
    private int priceInk(int page) throws Exception {
        BufferedImage image = ImageIO.read(Screens.pages(printed)[page]);
        int ink = 0;
        for (int y = 88; y < 152; y++) {
            for (int x = 176; x < 304; x++) if ((image.getRGB(x, y) & 0xff) < 128) ink++;
        }
        return ink;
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
        assertEquals(List.of("6901234000023"), printedCodes(printed));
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
        assertEquals(DzListViewActivity.class.getName(), Screens.started());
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
        answer("OK", "27.5");
        assertEquals("27.50元", after(rows(screen), "Local price"));

        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertEquals(List.of("6901234000023"), printedCodes(printed));
        assertEquals(27.5, history("tob-02").price, 0);
        assertTrue(priceInk(0) > 0);

        // Opened again, the price switched off: no price rows, no price on the label.
        screen = Robolectric.buildActivity(PrintTobaccoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintTobaccoActivity.class)).setup().get();
        StartTest.run(500);
        row(screen, "Print the price").findViewById(DialogViewRes.listitem_switcher).performClick();
        assertFalse(rows(screen).contains("Local price"));
        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertEquals(List.of("6901234000023", "6901234000023"), printedCodes(printed));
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
        assertEquals(List.of("6901234000016", "6901234000030", "6901234000016", "6901234000030"), printedCodes(printed));
        assertEquals(14, serverPages("tob-01"));
        assertEquals(2, serverPages("tob-03"));
    }
}
