/*
 * Robolectric tests that log in on the login page, open the tobacco list, and drive the tobacco
 * page it starts against the stub server. The looper is paused, so posted work runs only when the
 * tests idle it; await polls by idling until a condition holds. logInToList must run first because
 * it sets the shared list controller. After that, open and backToList alternate: open pauses and
 * stops the list and builds the page from the started intent, and backToList waits for the page to
 * finish and resumes the list. The stored helper reads the stub server's data directly so each
 * test can check what was saved.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.view.menu.NameValueItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.manage.Screens;
import app.manage.StubServerTestBase;
import app.api.TobaccoService;
import items.TobaccoItem;
import stub.server.StubServer;

/**
 * The tobacco page over the stub server: a city administrator adds, changes and deletes city
 * tobaccos, a county user with the price permission sets and drops county prices and keeps county
 * tobaccos of the own.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TobaccoInfoActivityTest extends StubServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by logInToList; open stops it and backToList restarts it, so the list always goes
     * through a real lifecycle between pages.
     */
    private ActivityController<TobaccoActivity> list;

    /**
     * Runs up to 200 rounds, each moving the main looper 100 ms ahead and sleeping 30 ms so that
     * work on other threads can land. The limit is about 20 s of looper time or 6 s of real time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // A condition that never holds becomes a test failure here instead of a silent pass.
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in on the login page (city 长沙市) and opens the tobacco list as the home tile does, once it has loaded. */
    private void logInToList(String user, String password) throws Exception {
        Screens.quiet();
        // The city is set before the login page is built.
        DzPublicSetting.loginCityName = "长沙市";
        IUserMessage.setLoginID(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // A successful login shows up as the login page starting another activity. That intent is
        // cleared next, so the next peek in open sees only the intent the list starts.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The list is built from a fresh intent, not from the one login started.
        list = Robolectric.buildActivity(TobaccoActivity.class, new Intent(app, TobaccoActivity.class)).setup();
        // Five rows is the seeded count both users see. The first test checks it returns to
        // exactly five after its delete.
        await(() -> names().size() >= 5);
    }

    /** The names of the list's rows. */
    private List<String> names() {
        ListAdapter adapter = ((ListView) list.get().findViewById(R.id.tobaccoList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only TobaccoItem rows are named; any other adapter items are skipped.
            if (adapter.getItem(i) instanceof TobaccoItem) names.add(((TobaccoItem) adapter.getItem(i)).getTobacco().tobaccoName);
        }
        return names;
    }

    /** Taps the list's row of that tobacco (or "Add" for null) and opens the tobacco page it starts; the list pauses meanwhile. */
    private DzListViewActivity open(String tobaccoName) throws Exception {
        if (tobaccoName == null) {
            // On the list, the title option is the Add action.
            list.get().findViewById(R.id.title_option).performClick();
        } else {
            ListView view = list.get().findViewById(R.id.tobaccoList);
            // The tobacco must already be listed, since its index is used as the adapter position.
            int position = names().indexOf(tobaccoName);
            ((MenuItem2) view.getAdapter().getItem(position)).onClick(view.getAdapter().getView(position, null, view));
        }
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        // The list is paused and stopped as if covered by the page, so that backToList can restart
        // it and trigger a reload.
        list.pause().stop();
        // getNextStartedActivity consumes the intent, so the next open waits for a new one.
        return Robolectric.buildActivity(DzListViewActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Back on the list after the page closed: it resumes and reloads what changed. */
    private void backToList(DzListViewActivity page) throws Exception {
        // The page finishes itself after a save or delete. Restarting the list only afterwards
        // mirrors returning to it.
        await(page::isFinishing);
        list.restart().resume();
        // One second of looper time lets the reload the resume posts run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Matches rows by itemName through String.valueOf. It returns null when no row matches, which
     * tests use to assert that a row is gone.
     */
    private static MenuItem2 row(DzListViewActivity page, String name) {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.lv_listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuItem2 && name.equals(String.valueOf(((MenuItem2) item).itemName))) {
                return (MenuItem2) item;
            }
        }
        return null;
    }

    /** Taps the row, types the text into the dialog that opens and confirms it. */
    private static void enter(DzListViewActivity page, String name, String text) {
        tap(page, name);
        // The dialog the row opened is the latest one, and its decor view is searched for the
        // field and the button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class, null).setText(text);
        find(dialog, TextView.class, "OK").performClick();
    }

    private static void tap(DzListViewActivity page, String name) {
        ListView view = page.findViewById(R.id.lv_listview);
        MenuItem2 item = row(page, name);
        int position = -1;
        // The position is found by identity, so it is the exact MenuItem2 that row returned.
        for (int i = 0; i < view.getAdapter().getCount(); i++) if (view.getAdapter().getItem(i) == item) position = i;
        item.onClick(view.getAdapter().getView(position, null, view));
        // Idling runs the posted work the click queued, such as showing the dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first view of the type; when text is given, it must also
     * match exactly. A non-null text requires that type be a TextView or a subclass, because of
     * the cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONObject stored(String table, String field, String value) {
        for (Object row : StubServer.data().getJSONArray(table)) {
            // A row without the field gives a null from getString and so never matches.
            if (value.equals(((JSONObject) row).getString(field))) return (JSONObject) row;
        }
        return null;
    }

    @Test
    public void cityAdminAddsChangesAndDeletesATobacco() throws Exception {
        logInToList("admin", "admin123");

        DzListViewActivity page = open(null);
        assertEquals("Tobacco", page.getTitle().toString());
        enter(page, "Name", "芙蓉(硬)");
        enter(page, "Bar code", "6901234000078");
        enter(page, "City price", "18");
        // On the tobacco page, the title option saves.
        page.findViewById(R.id.title_option).performClick();
        backToList(page);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        JSONObject added = stored("tobaccos", "tobaccoName", "芙蓉(硬)");
        assertEquals("6901234000078", added.getString("barCode"));
        assertEquals(18.0, added.getDoubleValue("price"), 0);
        // The pack quantity of 10 was never entered, so it is a default filled in on save.
        assertEquals(10, added.getIntValue("packQuantity"));
        await(() -> names().contains("芙蓉(硬)"));

        page = open("芙蓉(硬)");
        // Prices are shown with two decimals, so 18 becomes ¥18.00.
        assertEquals("¥18.00", ((NameValueItem) row(page, "City price")).value);
        enter(page, "City price", "19.5");
        page.findViewById(R.id.title_option).performClick();
        backToList(page);
        assertEquals(19.5, stored("tobaccos", "tobaccoName", "芙蓉(硬)").getDoubleValue("price"), 0);

        page = open("芙蓉(硬)");
        tap(page, "Delete");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "OK").performClick();
        backToList(page);
        assertNull(stored("tobaccos", "tobaccoName", "芙蓉(硬)"));
        // After the delete, the list is back to its five seeded rows.
        await(() -> names().size() == 5);
    }

    @Test
    public void countyUserSetsAndDropsTheCountyPrice() throws Exception {
        logInToList("manager", "manager123");

        // 橘洲 has no county price: the city price is shown, locked, and the county price is set apart.
        DzListViewActivity page = open("橘洲(软蓝)");
        assertEquals("¥16.00", ((NameValueItem) row(page, "City price")).value);
        enter(page, "County price", "17");
        page.findViewById(R.id.title_option).performClick();
        backToList(page);
        // The county price is stored apart, in tabacExtensions, keyed by tobacco id and tagged
        // with the user's county.
        JSONObject price = stored("tabacExtensions", "tobaccoId", "tob-03");
        assertEquals("county-fr", price.getString("countyId"));
        assertEquals(17.0, price.getDoubleValue("price"), 0);
        // The city price on the tobacco itself stays at 16.
        assertEquals(16.0, stored("tobaccos", "id", "tob-03").getDoubleValue("price"), 0);

        // 岳麓 has the county price 26: going back to the city price drops it on the server.
        page = open("岳麓(精品)");
        assertEquals("¥26.00", ((NameValueItem) row(page, "County price")).value);
        tap(page, "Use the city price");
        // Going back to the city price shows the city price of 25 in the county row and removes
        // the action row.
        assertEquals("¥25.00", ((NameValueItem) row(page, "County price")).value);
        assertNull(row(page, "Use the city price"));
        page.findViewById(R.id.title_option).performClick();
        backToList(page);
        // Saving deletes the extension row on the server, and the manager's cached tobacco loses
        // it too.
        assertNull(stored("tabacExtensions", "id", "ext-01"));
        await(() -> TobaccoManager.mTobaccoMap.get("tob-02").tabacExtension == null);
    }

    @Test
    public void refusesABlankNameATooLongCodeAndATakenCode() throws Exception {
        logInToList("admin", "admin123");
        DzListViewActivity page = open(null);

        page.findViewById(R.id.title_option).performClick();
        // A save with no name is refused on the page with a toast.
        assertEquals("Enter the tobacco name", ShadowToast.getTextOfLatestToast());

        // Fourteen digits is one over the limit. The row keeps its old value of Not set.
        enter(page, "Bar code", "69012340000789");
        assertEquals("A bar code has at most 13 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("Not set", ((NameValueItem) row(page, "Bar code")).value);

        // The server refuses a bar code another tobacco of the city has.
        enter(page, "Name", "芙蓉(硬)");
        enter(page, "Bar code", "6901234000016");
        page.findViewById(R.id.title_option).performClick();
        // The server's refusal comes back asynchronously, hence the await. The page stays open and
        // nothing is stored.
        await(() -> "A tobacco with this code already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertNull(stored("tobaccos", "tobaccoName", "芙蓉(硬)"));
    }

    @Test
    public void countyUserKeepsOwnTobaccosUnderTheCountyTab() throws Exception {
        logInToList("manager", "manager123");

        // A county user's "Add" makes a tobacco of the own county, kept on the device.
        DzListViewActivity page = open(null);
        assertEquals("Local tobacco", page.getTitle().toString());
        enter(page, "Name", "自营(细)");
        enter(page, "Carton code", "6901234100013");
        page.findViewById(R.id.title_option).performClick();
        // This refusal is checked without await, so the duplicate carton code is caught on the
        // device before any request.
        assertEquals("A tobacco with this code already exists.", ShadowToast.getTextOfLatestToast());
        enter(page, "Carton code", "6901234100099");
        enter(page, "Price", "30");
        page.findViewById(R.id.title_option).performClick();
        backToList(page);

        ITobacco.Tobacco own = null;
        // The loop keeps the last value; the local map is expected to hold only the new tobacco.
        for (ITobacco.Tobacco tobacco : TobaccoManager.mLocalCountyTobaccoMap.values()) own = tobacco;
        assertEquals("自营(细)", own.tobaccoName);
        assertEquals(30.0, TobaccoService.getTobaccoPrice(own), 0);
        // A county tobacco is kept only on the device, never on the server.
        assertNull(stored("tobaccos", "tobaccoName", "自营(细)"));
        // The list went to the county tab, which shows it alone.
        assertEquals(1, ((EnhanceTabLayout) list.get().findViewById(R.id.lv_group)).getTabLayout().getSelectedTabPosition());
        await(() -> names().equals(List.of("自营(细)")));

        page = open("自营(细)");
        tap(page, "Delete");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "OK").performClick();
        backToList(page);
        assertTrue(TobaccoManager.mLocalCountyTobaccoMap.isEmpty());
    }
}
