/*
 * Robolectric tests that drive the favourite-list screens as the county user manager, against data
 * that StubServer holds. Each test logs in through Screens, opens the favourites tile, and walks
 * the DzListViewActivity pages and ChooseTobaccoActivity by tapping rows and answering dialogs.
 * Results are checked both in the rows on screen and in the collects table that StubServer keeps.
 * Loads finish later than the taps that start them, so each list is awaited before its rows are
 * read.
 */
package app.manage;

import static app.manage.Screens.answer;
import static app.manage.Screens.await;
import static app.manage.Screens.list;
import static app.manage.Screens.rows;
import static app.manage.Screens.tap;
import static app.manage.Screens.tapOption;
import static app.manage.Screens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.ChooseTobaccoActivity;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.PrintTobaccoActivity;
import com.syrovia.ycjqgl.manager.TobaccoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** Favourite lists ("collects") of a county user: the list, editing one through the tobacco chooser, print all. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends StubServerTestBase {
    /**
     * Screens tracks the started activities, so next, current and back follow the screen stack
     * through each test.
     */
    private final Screens screens = new Screens();

    /** manager (芙蓉区) logs in and opens the favourites from the home; the lists once loaded. */
    private ListView openFavourites() throws Exception {
        MainActivity home = screens.logIn("manager", "manager123");
        // The five tobaccos of the server data must be loaded first, since the favourite rows and
        // the chooser show their names and prices.
        await(() -> TobaccoManager.mTobaccoMap.size() == 5);
        tapTile(home, "Favourites");
        ListView lists = list(screens.next(DzListViewActivity.class));
        await(() -> !rows(lists).isEmpty());
        return lists;
    }

    /** The chooser's tobaccos, "name=price", and which of them are ticked. */
    private static List<String> chooserRows(ListView list, List<String> ticked) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null builds every row fresh from the adapter, including rows that are off
            // screen, so all tobaccos are read, not only the visible ones.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.tobacco_item_name)).getText().toString();
            rows.add(name + "=" + ((TextView) row.findViewById(R.id.tobacco_item_price)).getText());
            if (((CheckBox) row.findViewById(R.id.checkTobacco)).isChecked()) ticked.add(name);
        }
        return rows;
    }

    /**
     * This returns the raw tobaccos JSON text of the named list as the server stored it, or null
     * when no list has that name.
     */
    private static String storedTobaccos(String collectName) {
        for (Object row : StubServer.data().getJSONArray("collects")) {
            if (collectName.equals(((JSONObject) row).getString("collectName"))) return ((JSONObject) row).getString("tobaccos");
        }
        return null;
    }

    @Test
    public void editsAListsTobaccosAndPricesThroughTheChooser() throws Exception {
        ListView lists = openFavourites();
        assertEquals(List.of("常用卷烟"), rows(lists));
        tap(lists, "常用卷烟");
        ListView edit = list(screens.next(DzListViewActivity.class));
        // The header row counts two tobaccos, and each tobacco row shows its favourite price.
        assertEquals(List.of("Print all", "Name=常用卷烟", "Tobaccos (2)=Edit", "湘江(硬红)=¥10.00", "岳麓(精品)=¥26.00", "Delete"), rows(edit));

        tap(edit, "Tobaccos (2)");
        ChooseTobaccoActivity chooser = screens.next(ChooseTobaccoActivity.class);
        ListView tobaccos = chooser.findViewById(R.id.tobaccoList);
        await(() -> rows(tobaccos).size() == 5);
        List<String> ticked = new ArrayList<>();
        chooserRows(tobaccos, ticked);
        // Both stored tobaccos start ticked, in the chooser's row order.
        assertEquals(List.of("岳麓(精品)", "湘江(硬红)"), ticked);
        // Each tap toggles a tick: 湘江 goes off and 橘洲 comes on, so the count stays at two.
        tap(tobaccos, "湘江(硬红)");
        tap(tobaccos, "橘洲(软蓝)");
        tapOption(chooser);
        screens.back();
        // The header still says two; 岳麓 keeps ¥26.00 and the newly added 橘洲 takes its list price
        // of ¥16.00.
        assertEquals(List.of("Print all", "Name=常用卷烟", "Tobaccos (2)=Edit", "岳麓(精品)=¥26.00", "橘洲(软蓝)=¥16.00", "Delete"), rows(edit));

        tap(edit, "橘洲(软蓝)");
        // The typed 15.5 is shown with two decimals, as ¥15.50.
        answer("OK", "15.5");
        assertEquals("橘洲(软蓝)=¥15.50", Screens.rowOf(edit, "橘洲(软蓝)"));
        tapOption(screens.current());
        // The save must finish before the stored text is read; the page closes once the server has
        // answered.
        await(screens.current()::isFinishing);
        screens.back();
        // Only the two ticked tobaccos are stored, tob-02 (岳麓) at 26.0 and tob-03 (橘洲) at 15.5,
        // and 湘江 is gone.
        assertEquals("[{\"collectPrice\":26.0,\"tobaccoId\":\"tob-02\"},{\"collectPrice\":15.5,\"tobaccoId\":\"tob-03\"}]",
                storedTobaccos("常用卷烟"));
    }

    @Test
    public void addsANewListAndDeletesIt() throws Exception {
        ListView lists = openFavourites();
        // The option button on the list page opens an empty edit page for a new list.
        tapOption(screens.current());
        Activity page = screens.next(DzListViewActivity.class);
        ListView edit = list(page);
        // A new list has no name and no tobaccos, and no Print all or Delete rows.
        assertEquals(List.of("Name=Enter a name for the list", "Tobaccos (0)=Edit"), rows(edit));

        tapOption(page);
        // Saving without a name is stopped on the device with a toast, before anything is sent.
        assertEquals("Enter a name for the list", ShadowToast.getTextOfLatestToast());
        tap(edit, "Name");
        answer("OK", "常用卷烟");
        tapOption(page);
        // The server refuses a name that 常用卷烟 already uses; its answer comes later, so the toast
        // is awaited.
        await(() -> "This name is already used".equals(ShadowToast.getTextOfLatestToast()));

        tap(edit, "Name");
        answer("OK", "新品");
        tap(edit, "Tobaccos (0)");
        ChooseTobaccoActivity chooser = screens.next(ChooseTobaccoActivity.class);
        ListView tobaccos = chooser.findViewById(R.id.tobaccoList);
        await(() -> rows(tobaccos).size() == 5);
        // Check all ticks all five tobaccos at once.
        chooser.findViewById(R.id.bc_checkAll).performClick();
        tapOption(chooser);
        screens.back();
        assertEquals("Tobaccos (5)=Edit", Screens.rowOf(edit, "Tobaccos (5)"));
        tapOption(page);
        await(page::isFinishing);
        screens.back();
        await(() -> rows(lists).size() == 2);
        // The new list is stored with all five tobaccos.
        assertEquals(5, JSON.parseArray(storedTobaccos("新品")).size());

        tap(lists, "新品");
        tap(list(screens.next(DzListViewActivity.class)), "Delete");
        // Delete asks for confirmation, and the dialog's Delete button carries it out.
        answer("Delete");
        await(screens.current()::isFinishing);
        screens.back();
        await(() -> rows(lists).size() == 1);
    }

    @Test
    public void printsAllTobaccosOfAListAtItsPrices() throws Exception {
        // The list holds 湘江(硬红) (¥10.00 in the tobacco list) at ¥9.50.
        ((JSONObject) StubServer.data().getJSONArray("collects").get(0)).put("tobaccos",
                "[{\"tobaccoId\":\"tob-01\",\"collectPrice\":9.5},{\"tobaccoId\":\"tob-02\",\"collectPrice\":26.0}]");
        tap(openFavourites(), "常用卷烟");
        tap(list(screens.next(DzListViewActivity.class)), "Print all");
        ChooseTobaccoActivity chooser = screens.next(ChooseTobaccoActivity.class);
        ListView tobaccos = chooser.findViewById(R.id.tobaccoList);
        await(() -> rows(tobaccos).size() == 2);
        List<String> ticked = new ArrayList<>();
        // The chooser shows the favourite price ¥9.50, not the ¥10.00 list price.
        assertEquals(List.of("岳麓(精品)=¥26.00", "湘江(硬红)=¥9.50"), chooserRows(tobaccos, ticked));
        assertEquals(List.of("岳麓(精品)", "湘江(硬红)"), ticked);

        // Nothing ticked: nothing to print. Then 湘江(硬红) alone goes to the print screen at its favourite price.
        tap(tobaccos, "岳麓(精品)");
        tap(tobaccos, "湘江(硬红)");
        chooser.findViewById(R.id.bp_print).performClick();
        assertEquals("Select at least one tobacco", ShadowToast.getTextOfLatestToast());
        tap(tobaccos, "湘江(硬红)");
        chooser.findViewById(R.id.bp_print).performClick();
        ListView print = screens.next(PrintTobaccoActivity.class).findViewById(R.id.print_setting_list_view);
        await(() -> !rows(print).isEmpty());
        assertEquals("湘江(硬红)=1 / 1", rows(print).get(0));
        // The print screen carries the favourite price over as 9.50元.
        assertTrue(rows(print).toString(), rows(print).contains("Favourite price=9.50元"));
    }
}
