/*
 * Tests the tobacco search over the stub server after a real login as manager. logInAndSearch()
 * logs in on LoginActivity, waits until the home has been started and five city tobaccos are
 * loaded, and adds any county tobaccos to the local map. It then opens SearchTobaccoActivity, with
 * a "searchValue" extra when one is given. type() sets the search text and lets the main looper
 * run, hits() reads the names from the result adapter, and open() taps a hit and builds the
 * DzListViewActivity it starts.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrovia.common.DataHolder;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ShapeEditText;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.manage.Screens;
import app.manage.StubServerTestBase;
import items.TobaccoItem;

/** The tobacco search of a logged-in county user over the stub server: typed text, a scanned value, opening and printing a hit. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTobaccoActivityTest extends StubServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times, each time advancing the main looper by 100 ms and sleeping 30 ms of
     * real time so that work on other threads can finish. The final assert fails the test if the
     * condition is still false after that.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Logs manager (芙蓉区) in on the login page and waits for the home; with the county's own
     * tobaccos kept on the device, opens the search with the given intent extra.
     */
    private SearchTobaccoActivity logInAndSearch(String searchValue, ITobacco.Tobacco... countyTobaccos) throws Exception {
        Screens.quiet();
        DzPublicSetting.loginCityName = "长沙市";
        // Clears the stored login id before the login page is built.
        IUserMessage.setLoginID(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("manager");
        ((EditText) login.findViewById(R.id.password)).setText("manager123");
        login.findViewById(R.id.tv_login).performClick();
        // The login has succeeded once some activity has been started, the home in this flow.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        // Waits for the five tobaccos the stub server provides for the city; the first test's
        // prefix search lists all five.
        await(() -> TobaccoManager.mTobaccoMap.size() == 5);
        // Drops the home intent, so the next started activity that open() or the print tap looks
        // at is the one the search starts.
        Shadows.shadowOf(app).clearNextStartedActivities();
        for (ITobacco.Tobacco tobacco : countyTobaccos) TobaccoManager.mLocalCountyTobaccoMap.put(tobacco.id, tobacco);
        Intent intent = new Intent(app, SearchTobaccoActivity.class);
        // Without the extra the search starts with an empty box and no hits.
        if (searchValue != null) intent.putExtra("searchValue", searchValue);
        return Robolectric.buildActivity(SearchTobaccoActivity.class, intent).setup().get();
    }

    /** The names of the hits, "-" for the empty entry. */
    private static List<String> hits(SearchTobaccoActivity search) {
        ListAdapter adapter = ((ListView) search.findViewById(R.id.tobaccoList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TobaccoItem) names.add(((TobaccoItem) item).getTobacco().tobaccoName);
            if (item instanceof EmptyItem) names.add("-");
        }
        return names;
    }

    private static void type(SearchTobaccoActivity search, String text) {
        ((ShapeEditText) search.findViewById(R.id.search)).getEditText().setText(text);
        // Advances the main looper 300 ms, so the search started by the text change has finished
        // before hits are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static TobaccoItem hit(SearchTobaccoActivity search, int position) {
        return (TobaccoItem) ((ListView) search.findViewById(R.id.tobaccoList)).getAdapter().getItem(position);
    }

    /** Taps the hit and opens the tobacco page it starts. */
    private DzListViewActivity open(SearchTobaccoActivity search, int position) {
        ListView view = search.findViewById(R.id.tobaccoList);
        ((MenuItem2) view.getAdapter().getItem(position)).onClick(view.getAdapter().getView(position, null, view));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also consumes the intent, so a later check sees only newer
        // starts.
        return Robolectric.buildActivity(DzListViewActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void findsByNameOrCodeAndOpensOrPrintsAHit() throws Exception {
        SearchTobaccoActivity search = logInAndSearch(null);
        assertEquals(List.of(), hits(search));

        // A code prefix that all five city barcodes share matches every tobacco, listed in this
        // order.
        type(search, "69012340000");
        assertEquals(List.of("岳麓(精品)", "星城(硬金)", "橘洲(软蓝)", "湘江(硬红)", "麓山(细支)"), hits(search));
        // A full barcode matches exactly one tobacco.
        type(search, "6901234100037");
        assertEquals(List.of("橘洲(软蓝)"), hits(search));
        type(search, "麓");
        assertEquals(List.of("岳麓(精品)", "麓山(细支)"), hits(search));
        // Text that matches nothing leaves a single EmptyItem, shown here as "-".
        type(search, "湖南长沙");
        assertEquals(List.of("-"), hits(search));

        // A tap opens the city tobacco's page; its print button hands the tobacco to the print page.
        type(search, "岳麓");
        DzListViewActivity page = open(search, 0);
        assertEquals("Tobacco", page.getTitle().toString());
        ListView view = search.findViewById(R.id.tobaccoList);
        // The print button inside the first row starts the print page and stores the tobacco under
        // the list key that the print page reads.
        view.getAdapter().getView(0, null, view).findViewById(R.id.tobacco_item_print).performClick();
        Intent print = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PrintTobaccoActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(List.of(hit(search, 0).getTobacco()), DataHolder.getInstance().get("print_key_tobaccoList"));
    }

    @Test
    public void aScannedValueSearchesAtOnceAndACountyTobaccoOpensAsLocal() throws Exception {
        ITobacco.Tobacco own = new ITobacco.Tobacco();
        own.id = "own-1";
        own.tobaccoName = "自营(细)";
        own.barCode = "6901234999990";

        // The extra fills the search box and searches without any typing. Only the county
        // tobacco's barcode starts with "69012349", so it is the single hit.
        SearchTobaccoActivity search = logInAndSearch("69012349", own);
        assertEquals("69012349", ((ShapeEditText) search.findViewById(R.id.search)).getEditText().getText().toString());
        assertEquals(List.of("自营(细)"), hits(search));
        // A tobacco from the county's own map opens a page titled "Local tobacco", not "Tobacco".
        assertEquals("Local tobacco", open(search, 0).getTitle().toString());
    }
}
