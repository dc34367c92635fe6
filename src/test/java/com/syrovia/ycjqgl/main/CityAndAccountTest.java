/*
 * Drives the app under Robolectric against the stub server of StubServerTestBase: a visitor picks
 * a city from the home and the home reloads that city's tobaccos, and the user shop opens the
 * settings list to change the password or log out. Moving between activities goes through the
 * Screens instance, while the static Screens helpers wait, read list rows, tap them and answer
 * dialogs. Password checks read the stub server's users data, which holds ApiResult.hashPassword
 * hashes. The @After step restores the default city, because the chosen city is saved through
 * GlobalManager and would otherwise carry into later tests.
 */
package com.syrovia.ycjqgl.main;

import static app.manage.Screens.answer;
import static app.manage.Screens.await;
import static app.manage.Screens.list;
import static app.manage.Screens.rows;
import static app.manage.Screens.settle;
import static app.manage.Screens.tap;
import static app.manage.Screens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ITobacco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.manage.Screens;
import app.manage.StubServerTestBase;
import stub.server.StubServer;

/** A visitor choosing the city the home shows; a user changing the password and logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class CityAndAccountTest extends StubServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();

    /** The chosen city stays (DzPublicSetting, the settings file at the static private path): back to the default for the tests after. */
    @After
    public void defaultCity() {
        // Resets the in-memory choice to the default city string resource before it is saved.
        DzPublicSetting.currentCityName = ResourceUtils.getString(R.string.default_choose_city);
        // Writes the reset value out so the next test reads the default city, not the one chosen
        // here.
        GlobalManager.save(true);
    }

    @Test
    public void aVisitorChoosesTheCityWhoseTobaccosTheHomeThenHolds() throws Exception {
        MainActivity home = screens.startAsVisitor();
        home.findViewById(R.id.cityLayout).performClick();
        ListView cities = screens.next(ChooseCityActivity.class).findViewById(R.id.cityList);
        // The city list fills after the server answers, so the test polls until all three rows are
        // present before reading them.
        await(() -> rows(cities).size() == 3);
        // Each row reads as its texts joined by "=", so the middle city carries an extra "Not
        // open" part.
        assertEquals(List.of("长沙市=Log in", "湘潭市=Not open=Log in", "株洲市=Log in"), rows(cities));

        tap(cities, "湘潭市"); // not open to visitors: not chosen
        // The chooser still being open shows that the tap on the closed city was refused.
        assertFalse(screens.current().isFinishing());
        tap(cities, "株洲市");
        // Going back returns to the home, which then loads the chosen city's tobaccos.
        screens.back();
        // The load is asynchronous; two tobaccos mark the new city's data as present.
        await(() -> LocalTobaccoManager.mTobaccoMap.size() == 2);
        assertEquals("株洲市 · change city / log in", ((TextView) home.findViewById(R.id.cityName)).getText().toString());
        // Names are collected into a set, so the check compares distinct names and ignores map
        // order.
        Set<String> names = new TreeSet<>();
        for (ITobacco.Tobacco tobacco : LocalTobaccoManager.mTobaccoMap.values()) names.add(tobacco.tobaccoName);
        assertEquals(Set.of("湘江(硬红)", "炎陵(软)"), names);
    }

    /** Logs in as shop and opens the settings from the home tile. */
    private ListView openSettings() throws Exception {
        tapTile(screens.logIn("shop", "shop123"), "Settings");
        return list(screens.next(DzListViewActivity.class));
    }

    /** Back on the home as a visitor. */
    private void assertLoggedOut() throws Exception {
        // Brings MainActivity back to the top, as a logout leads there.
        screens.clearTop(MainActivity.class);
        MainActivity home = (MainActivity) screens.current();
        // A visitor's home shows the city picker and hides the user name, so these two
        // visibilities tell a logged-out home apart.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cityLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.userName).getVisibility());
    }

    @Test
    public void changingThePasswordStoresItAndLogsOut() throws Exception {
        tap(openSettings(), "Change password");
        // Confirms with OK, giving the current password and a new one padded with spaces.
        answer("OK", "shop123", " newpass1 ");
        await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // The stored hash matches the trimmed password, so the spaces were removed before the
        // change was sent.
        assertEquals(ApiResult.hashPassword("newpass1"), storedPassword("user-shop"));
        assertLoggedOut();
    }

    @Test
    public void aWrongOldPasswordKeepsTheUserLoggedIn() throws Exception {
        tap(openSettings(), "Change password");
        answer("OK", "wrong", "newpass1");
        await(() -> "The old password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work finish, so a late navigation would still show up in the next check.
        settle();
        // No activity was started, so the user was not sent to a logged-out home.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // The stored hash is still that of the old password.
        assertEquals(ApiResult.hashPassword("shop123"), storedPassword("user-shop"));
    }

    @Test
    public void logsOutFromTheSettings() throws Exception {
        tap(openSettings(), "Log out");
        answer("Log out");
        assertLoggedOut();
    }

    private static String storedPassword(String userId) {
        // Scans the users array in order and returns the first row whose id matches, or null when
        // none does.
        for (Object row : StubServer.data().getJSONArray("users")) {
            if (userId.equals(((JSONObject) row).getString("id"))) return ((JSONObject) row).getString("password");
        }
        return null;
    }
}
