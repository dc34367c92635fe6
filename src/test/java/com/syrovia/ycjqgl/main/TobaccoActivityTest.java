/*
 * Logs a county user in on the real login page against the stub server, then opens TobaccoActivity
 * directly and checks its rows, search, sort dialog, filter pages and tabs. Rather than fixed run
 * times, await idles the paused main looper in 100 ms steps until a condition holds and fails the
 * test if it never does. Rows are read as a user sees them, by inflating each adapter view and
 * joining the name and price texts. openList first flushes the static managers' pending saves and
 * clears the login id, so each test logs in afresh.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.EnhanceTabLayout;
import com.syrovia.view.SearchView;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.IUserMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.manage.Screens;
import app.manage.StubServerTestBase;
import items.TobaccoItem;
import stub.server.StubServer;

/** The tobacco list of a logged-in county user over the stub server: tabs, search (typed or scanned), sort and the filter pages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TobaccoActivityTest extends StubServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and its delayed posts) until the condition holds; the network answers on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 steps, which is 20 s of looper time and about 6 s of real sleep. The
        // condition is checked before each step, so a condition that already holds returns without
        // idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // Fails the test when the condition still does not hold after the last step.
        assertTrue(condition.getAsBoolean());
    }

    /** Logs the user in on the login page (city 长沙市), waits for the home, then opens the list as its tile does. */
    private TobaccoActivity openList(String user, String password) throws Exception {
        // The managers' delayed saves are static; an earlier test's looper was dropped with its
        // save still pending, which would swallow this login's saves: run it now.
        VersionManager.fini();
        TobaccoManager.fini();
        TabacExtensionManager.fini();
        Screens.quiet();
        DzPublicSetting.loginCityName = "长沙市";
        // The login id is cleared so the login page starts from a logged-out state.
        IUserMessage.setLoginID(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // Waits until the login has started the home, then clears that intent so later
        // getNextStartedActivity and peek calls see only intents from the list.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The list is opened directly with its own intent rather than through the home's tile.
        TobaccoActivity list = Robolectric.buildActivity(TobaccoActivity.class, new Intent(app, TobaccoActivity.class)).setup().get();
        // The regex requires a count of at least 1. "Tobaccos (5)" matches, while "Tobaccos (0)"
        // or a title shown before loading does not.
        await(() -> list.getTitle().toString().matches("Tobaccos \\([1-9]\\d*\\)"));
        return list;
    }

    /** Each row as the user reads it: "name ¥price", or the text of the empty entry. */
    private static List<String> rows(TobaccoActivity list) {
        ListView view = list.findViewById(R.id.tobaccoList);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is inflated. Entries that are not a TobaccoItem, such as the empty entry,
            // become the list of their visible texts, for example "[No tobacco]".
            View row = adapter.getView(i, null, view);
            if (adapter.getItem(i) instanceof TobaccoItem) {
                rows.add(((TextView) row.findViewById(R.id.tobacco_item_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tobacco_item_price)).getText());
            } else {
                rows.add(texts(row).toString());
            }
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden TextViews are skipped so that only what the user sees is collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the view is cast to TextView, so type must be TextView or a subclass
        // of it.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(TobaccoActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** Taps the filter header, then the named entry on the filter page that opens. */
    private List<String> chooseFilter(TobaccoActivity list, int header, String entry) throws Exception {
        list.findViewById(header).performClick();
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DzListViewActivity.class.getName(), intent.getComponent().getClassName());
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, intent).setup().get();
        ListView view = page.findViewById(R.id.lv_listview);
        List<String> entries = new ArrayList<>();
        MenuItem2 chosen = null;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            // Only MenuItem2 entries with a String name are collected, in adapter order.
            if (item instanceof MenuItem2 && ((MenuItem2) item).itemName instanceof String) {
                entries.add((String) ((MenuItem2) item).itemName);
                if (entry.equals(((MenuItem2) item).itemName)) chosen = (MenuItem2) item;
            }
        }
        // The row is inflated at entries.indexOf(entry). This equals its adapter position only
        // while every earlier adapter item is a String-named MenuItem2.
        chosen.onClick(view.getAdapter().getView(entries.indexOf(entry), null, view));
        assertTrue(page.isFinishing());
        // Half a second of looper time lets the list apply the chosen filter before rows are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return entries;
    }

    @Test
    public void searchesSortsFiltersAndSwitchesTabs() throws Exception {
        TobaccoActivity list = openList("manager", "manager123");
        // The city's five tobaccos by name; the county user (芙蓉区) sees the county price of 岳麓 (26, city 25).
        assertEquals("Tobaccos (5)", list.getTitle().toString());
        assertEquals(List.of("岳麓(精品) ¥26.00", "星城(硬金) ¥50.00", "橘洲(软蓝) ¥16.00", "湘江(硬红) ¥10.00", "麓山(细支) ¥35.00"), rows(list));
        EnhanceTabLayout tabs = list.findViewById(R.id.lv_group);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Search: name, codes, specification and origin match.
        SearchView search = list.findViewById(R.id.search);
        // Setting the text triggers the search; the wait covers the refresh that follows it.
        search.getEtSearch().setText("湖南长沙");
        await(() -> rows(list).size() == 3);
        assertEquals(List.of("岳麓(精品) ¥26.00", "湘江(硬红) ¥10.00", "麓山(细支) ¥35.00"), rows(list));
        search.getEtSearch().setText("");
        await(() -> rows(list).size() == 5);

        // Sort: price, high to low.
        list.findViewById(R.id.sortTobaccoName).performClick();
        ListView options = (ListView) ((ViewGroup) list.findViewById(R.id.sort_dialog_columns)).getChildAt(0);
        // Position 2 of the sort options is the price, high to low, as the assertions after
        // confirming check.
        options.performItemClick(null, 2, 2);
        list.findViewById(R.id.sort_dialog_confirm).performClick();
        await(() -> rows(list).get(0).startsWith("星城"));
        assertEquals(List.of("星城(硬金) ¥50.00", "麓山(细支) ¥35.00", "岳麓(精品) ¥26.00", "橘洲(软蓝) ¥16.00", "湘江(硬红) ¥10.00"), rows(list));
        assertEquals("Price, high to low", text(list, R.id.tv_sortTobaccoName));

        // Filters: the pages list the shown values sorted; the origin page lists only those left by the specification.
        assertEquals(List.of("All", "84mm", "97mm细支"), chooseFilter(list, R.id.filterSpecification, "84mm"));
        assertEquals(List.of("星城(硬金) ¥50.00", "岳麓(精品) ¥26.00", "橘洲(软蓝) ¥16.00", "湘江(硬红) ¥10.00"), rows(list));
        assertEquals("84mm", text(list, R.id.tv_filterSpecification));
        assertEquals(List.of("All", "湖南常德", "湖南郴州", "湖南长沙"), chooseFilter(list, R.id.filterProPlace, "湖南长沙"));
        assertEquals(List.of("岳麓(精品) ¥26.00", "湘江(硬红) ¥10.00"), rows(list));
        assertEquals("Tobaccos (2)", list.getTitle().toString());

        // The county tab holds no tobacco of the county yet; switching resets both filters.
        tabs.getTabLayout().getTabAt(1).select();
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("[No tobacco]"), rows(list));
        assertEquals("All specifications", text(list, R.id.tv_filterSpecification));
        assertEquals("All origins", text(list, R.id.tv_filterProPlace));
        tabs.getTabLayout().getTabAt(0).select();
        await(() -> rows(list).size() == 5);
    }

    @Test
    public void aRefreshPendingWhenTheListClosesIsIgnored() throws Exception {
        openList("manager", "manager123");
        // A second list is opened on top of the login state that openList set up.
        ActivityController<TobaccoActivity> controller = Robolectric.buildActivity(TobaccoActivity.class, new Intent(app, TobaccoActivity.class)).setup();
        TobaccoActivity list = controller.get();
        await(() -> rows(list).size() == 5);
        SearchView search = list.findViewById(R.id.search);
        search.getEtSearch().setText("湖南长沙");
        await(() -> rows(list).size() == 3);
        // Clearing the search queues a refresh. The list is destroyed before the looper runs it,
        // and the final idle then runs the pending work, which must not throw.
        search.getEtSearch().setText("");
        controller.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedCodeBecomesTheSearch() throws Exception {
        TobaccoActivity list = openList("manager", "manager123");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.scan).performClick();
        // No wait is needed because, with the camera granted, the click starts the scanner at
        // once.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ListView options = scanner.findViewById(R.id.scan_list_view);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            // The manual entry row is matched by its name and clicked through its inflated view.
            if (item instanceof MenuItem2 && "Enter code by hand".equals(((MenuItem2) item).itemName)) {
                options.getAdapter().getView(i, null, options).performClick();
            }
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class, null).setText("6901234100051");
        find(dialog, TextView.class, "OK").performClick();

        // The typed box code matches exactly one tobacco, and the same code then stands in the
        // search field.
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("星城(硬金) ¥50.00"), rows(list));
        assertEquals("6901234100051", ((SearchView) list.findViewById(R.id.search)).getEtSearch().getText().toString());
    }

    @Test
    public void blankValuesAreFilteredAsNotGiven() throws Exception {
        // A JSON round trip copies the first tobacco, so the edits below do not change the
        // original entry.
        JSONObject plain = JSONObject.parseObject(StubServer.data().getJSONArray("tobaccos").getJSONObject(0).toJSONString());
        plain.put("id", "tob-06");
        plain.put("tobaccoName", "白沙(散)");
        // An empty specification is the blank value that the filter page lists as Not given.
        plain.put("specification", "");
        plain.put("barCode", "6901234000061");
        plain.put("boxCode", "6901234100068");
        StubServer.data().getJSONArray("tobaccos").add(plain);
        // A new version of the city's list, as the server gives on a change, that no earlier login has kept.
        StubServer.data().getJSONArray("cities").getJSONObject(0).put("tobaccoVersion", "100");
        TobaccoActivity list = openList("manager", "manager123");

        // The Not given entry follows All and comes before the real values; choosing it leaves
        // only the new tobacco, and the header shows "No specification".
        assertEquals(List.of("All", "Not given", "84mm", "97mm细支"), chooseFilter(list, R.id.filterSpecification, "Not given"));
        assertEquals(List.of("白沙(散) ¥10.00"), rows(list));
        assertEquals("No specification", text(list, R.id.tv_filterSpecification));
    }
}
