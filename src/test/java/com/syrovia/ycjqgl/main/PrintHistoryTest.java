package com.syrovia.ycjqgl.main;

import static app.manage.Screens.answer;
import static app.manage.Screens.list;
import static app.manage.Screens.printedCodes;
import static app.manage.Screens.rows;
import static app.manage.Screens.serverPages;
import static app.manage.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.view.DzListViewActivity;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.manage.Screens;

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

    /**
     * Logged in as shop with printer DP30S-20230001 connected, 湘江(硬红) and 岳麓(精品) printed on
     * the print screen; then the home's print history tile tapped: the history screen.
     */
    private DzListViewActivity openHistory() throws Exception {
        screens.startAsVisitor();
        MainActivity home = screens.logIn("shop", "shop123");
        Screens.connectPrinter();
        PrintTobaccoActivity print = PrintTobaccoTest.printScreen("tob-01", "tob-02");
        print.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);
        assertTrue(print.isFinishing());
        Screens.tapTile(home, "Print history");
        return screens.next(DzListViewActivity.class);
    }

    @Test
    public void reprintsAnEntryAtItsPrintedPriceWithoutCountingItAgain() throws Exception {
        DzListViewActivity history = openHistory();
        assertEquals("Print history", history.getTitle().toString());
        // Each printed tobacco with its print time and the price it was printed at.
        String printTime = PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-02").printTime;
        String printTime1 = PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-01").printTime;
        assertEquals(List.of("岳麓(精品)=" + printTime + "=¥26.00", "湘江(硬红)=" + printTime1 + "=¥10.00"), rows(list(history)));

        Screens.row(list(history), "岳麓(精品)").findViewById(R.id.tobacco_item_print).performClick();
        PrintTobaccoActivity screen = screens.next(PrintTobaccoActivity.class);
        StartTest.run(500);
        List<String> texts = PrintTobaccoTest.rows(screen);
        assertEquals("岳麓(精品)", texts.get(0));
        assertEquals("26.00元", PrintTobaccoTest.after(texts, "Printed price"));
        screen.findViewById(R.id.print_btn).performClick();
        StartTest.run(3000);

        // A third page, of 岳麓(精品); neither the history nor the server count it again (5 + 1).
        assertEquals(List.of("6901234000016", "6901234000023", "6901234000023"), printedCodes(printed));
        assertTrue(screen.isFinishing());
        assertEquals(printTime, PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-02").printTime);
        assertEquals(6, serverPages("tob-02"));
    }

    @Test
    public void deletesTheCheckedEntries() throws Exception {
        DzListViewActivity history = openHistory();
        ListView list = list(history);
        TextView delete = history.findViewById(R.id.title_option);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        assertEquals("Select the entries to delete", ShadowToast.getTextOfLatestToast());

        // 湘江(硬红) checked and deleted: 岳麓(精品) stays, also in the saved history.
        tap(list, "湘江(硬红)");
        delete.performClick();
        answer("Delete");
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("岳麓(精品)="));
        StartTest.run(500);
        PrintHistoryManager.loadPrintHistory("city-cs");
        assertEquals(List.of("tob-02"), new ArrayList<>(PrintHistoryManager.mPrintHistoryMap.get("city-cs").keySet()));

        // Nothing checked: nothing to print. All checked and deleted: the list is empty.
        history.findViewById(R.id.tv_operation3).performClick();
        assertEquals("Select the labels to print", ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.tv_operation2).performClick();
        delete.performClick();
        answer("Delete");
        assertEquals(List.of("Nothing printed yet"), rows(list));
        assertEquals(View.GONE, delete.getVisibility());
    }
}
