/*
 * Robolectric tests of the county, role and user pages as the admin sees them, and of the narrower
 * user page a county user sees, over data that StubServer keeps. Each test logs in through Screens
 * and opens a home tile with open. It then edits rows on DzListViewActivity pages, confirms
 * dialogs and saves with the option button. Each result is checked twice: in the list rows and in
 * the table rows that stored finds. Server answers arrive later, so list sizes and toasts are
 * awaited rather than read at once.
 */
package app.manage;

import static app.manage.Screens.answer;
import static app.manage.Screens.await;
import static app.manage.Screens.list;
import static app.manage.Screens.rows;
import static app.manage.Screens.settle;
import static app.manage.Screens.tap;
import static app.manage.Screens.tapOption;
import static app.manage.Screens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.UserActivity;
import com.syrovia.ycjqgl.model.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** Counties, roles and users as an administrator (and a county user) manages them, over the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CountyRoleUserTest extends StubServerTestBase {
    private final Screens screens = new Screens();

    /** The stub server's row of the table whose field has the value, or null. */
    private static JSONObject stored(String table, String field, String value) {
        for (Object row : StubServer.data().getJSONArray(table)) {
            if (value.equals(((JSONObject) row).getString(field))) return (JSONObject) row;
        }
        return null;
    }

    /** Logs in and opens the page behind the home tile; the page's list once it has the given row count. */
    private ListView open(String user, String password, String tile, Class<? extends Activity> page, int rows) throws Exception {
        MainActivity home = screens.logIn(user, password);
        tapTile(home, tile);
        Activity screen = screens.next(page);
        // UserActivity keeps its list under its own id, while the other pages are read through
        // Screens.list.
        ListView list = page == UserActivity.class ? screen.findViewById(R.id.userList) : list(screen);
        // The list fills only after the server answers, so the expected row count is awaited
        // before the list is returned.
        await(() -> rows(list).size() == rows);
        return list;
    }

    /** Saves the edit page on top and comes back to the list below once it has closed. */
    private void saveAndReturn() throws Exception {
        Activity edit = screens.current();
        tapOption(edit);
        await(edit::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        screens.back();
    }

    @Test
    public void addsRenamesAndDeletesACounty() throws Exception {
        ListView counties = open("admin", "admin123", "Counties", DzListViewActivity.class, 3);
        assertEquals(List.of("天心区", "岳麓区", "芙蓉区"), rows(counties));

        tapOption(screens.current());
        ListView edit = list(screens.next(DzListViewActivity.class));
        assertEquals(List.of("Name=Enter the county name"), rows(edit));
        tap(edit, "Name");
        // Spaces around the typed name are trimmed: " 开福区 " shows as 开福区.
        answer("OK", " 开福区 ");
        assertEquals(List.of("Name=开福区"), rows(edit));
        saveAndReturn();
        await(() -> rows(counties).size() == 4);
        // The new county is stored with the city name 长沙市, although the page never asked for one.
        assertEquals("长沙市", stored("counties", "countyName", "开福区").getString("cityName"));

        tap(counties, "开福区");
        edit = list(screens.next(DzListViewActivity.class));
        // An existing county gets a Delete row, which the new-county page lacked.
        assertEquals(List.of("Name=开福区", "Delete"), rows(edit));
        tap(edit, "Name");
        answer("OK", "开福新区");
        saveAndReturn();
        await(() -> rows(counties).contains("开福新区"));
        assertFalse(rows(counties).contains("开福区"));

        tap(counties, "开福新区");
        tap(list(screens.next(DzListViewActivity.class)), "Delete");
        answer("Delete");
        await(screens.current()::isFinishing);
        screens.back();
        await(() -> rows(counties).size() == 3);
        assertNull(stored("counties", "countyName", "开福新区"));
    }

    @Test
    public void refusedCountyChangesKeepTheEditPageOpen() throws Exception {
        ListView counties = open("admin", "admin123", "Counties", DzListViewActivity.class, 3);
        tap(counties, "芙蓉区");
        Activity edit = screens.next(DzListViewActivity.class);

        // A name another county has, and an emptied name that is never sent.
        tap(list(edit), "Name");
        answer("OK", "天心区");
        tapOption(edit);
        await(() -> "A county with this name already exists.".equals(ShadowToast.getTextOfLatestToast()));
        tap(list(edit), "Name");
        // A name of only spaces counts as empty and is refused on the device, so this toast needs
        // no await.
        answer("OK", "  ");
        tapOption(edit);
        assertEquals("Enter the county name", ShadowToast.getTextOfLatestToast());

        // Users still belong to 芙蓉区.
        tap(list(edit), "Delete");
        answer("Delete");
        await(() -> "Users still belong to it.".equals(ShadowToast.getTextOfLatestToast()));
        // Settling lets pending work run, so the page can be seen to stay open after the refused
        // delete.
        settle();
        assertFalse(edit.isFinishing());
        // After the refused rename, the refused blank name and the refused delete, the stored
        // county keeps its old name.
        assertEquals("芙蓉区", stored("counties", "id", "county-fr").getString("countyName"));
    }

    @Test
    public void addsARoleWithPermissionsThenDeletesIt() throws Exception {
        ListView roles = open("admin", "admin123", "Roles", DzListViewActivity.class, 2);
        assertEquals(List.of("县区管理员", "店员"), rows(roles));

        tapOption(screens.current());
        ListView edit = list(screens.next(DzListViewActivity.class));
        // The rows are the name, then three groups, each followed by one switchable permission.
        assertEquals(List.of("Name", "用户", "用户管理", "卷烟", "卷烟改价", "统计", "打印统计"), rows(edit));
        tap(edit, "Name");
        answer("OK", "巡检员");
        Screens.row(edit, "用户管理").findViewById(R.id.listitem_switcher).performClick();
        Screens.row(edit, "打印统计").findViewById(R.id.listitem_switcher).performClick();
        saveAndReturn();
        await(() -> rows(roles).size() == 3);
        // The two switched permission ids are joined by "*****", 用户管理's first and 打印统计's second,
        // which is also their list order.
        assertEquals("F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026*****9A3C51D7-06E2-4B7F-8D19-C4E2B0A7F355",
                stored("roles", "roleName", "巡检员").getString("permissionIds"));

        tap(roles, "巡检员");
        tap(list(screens.next(DzListViewActivity.class)), "Delete");
        answer("Delete");
        await(screens.current()::isFinishing);
        screens.back();
        await(() -> rows(roles).size() == 2);
        assertNull(stored("roles", "roleName", "巡检员"));
    }

    @Test
    public void changesTheSwitchedPermissionsOfARoleInUse() throws Exception {
        ListView roles = open("admin", "admin123", "Roles", DzListViewActivity.class, 2);
        tap(roles, "店员");
        Activity edit = screens.next(DzListViewActivity.class);
        // 店员 holds 卷烟改价: that switch starts on; the others off.
        assertEquals(List.of(false, true, false), switches(list(edit)));
        Screens.row(list(edit), "卷烟改价").findViewById(R.id.listitem_switcher).performClick();
        Screens.row(list(edit), "打印统计").findViewById(R.id.listitem_switcher).performClick();

        // Users still have 店员: it can't be deleted, but its permissions change.
        tap(list(edit), "Delete");
        answer("Delete");
        await(() -> "Users still belong to it.".equals(ShadowToast.getTextOfLatestToast()));
        // Saving still works after the refused delete.
        saveAndReturn();
        // With 卷烟改价 off and 打印统计 on, only one id is stored: the second id of the new role above,
        // which is 打印统计's.
        assertEquals("9A3C51D7-06E2-4B7F-8D19-C4E2B0A7F355", stored("roles", "id", "role-clerk").getString("permissionIds"));
    }

    /**
     * This reads the three switchable permissions in list order, true where a switch is on.
     */
    private static List<Boolean> switches(ListView list) {
        List<Boolean> on = new java.util.ArrayList<>();
        for (String name : new String[]{"用户管理", "卷烟改价", "打印统计"}) {
            on.add(((com.syrovia.view.SwitchButton) Screens.row(list, name).findViewById(R.id.listitem_switcher)).isChecked());
        }
        return on;
    }

    @Test
    public void addsAUserWithTheCountyAndRolePickers() throws Exception {
        ListView users = open("admin", "admin123", "Users", UserActivity.class, 5);
        assertEquals(List.of("admin", "manager", "shop", "shop2", "viewer"), rows(users));

        tapOption(screens.current());
        ListView edit = list(screens.next(DzListViewActivity.class));
        // A new user gets the preset password 123456, and no county or role until one is picked.
        assertEquals(List.of("User name", "Password=123456", "County=Not selected", "Role=Not selected"), rows(edit));
        tap(edit, "User name");
        answer("OK", "clerk3");
        tap(edit, "County");
        ListView picker = list(screens.next(DzListViewActivity.class));
        // The picker's counties come from the server, so the list is awaited before a row is
        // tapped.
        await(() -> rows(picker).size() == 3);
        tap(picker, "天心区");
        // Going back from a picker returns to the edit page with the choice filled in.
        screens.back();
        tap(edit, "Role");
        ListView rolePicker = list(screens.next(DzListViewActivity.class));
        await(() -> rows(rolePicker).size() == 2);
        tap(rolePicker, "店员");
        screens.back();
        assertEquals(List.of("User name=clerk3", "Password=123456", "County=天心区", "Role=店员"), rows(edit));
        saveAndReturn();
        await(() -> rows(users).contains("clerk3"));

        JSONObject user = stored("users", "username", "clerk3");
        // The picked names are stored as the county and role ids.
        assertEquals("county-tx", user.getString("countyId"));
        assertEquals("role-clerk", user.getString("roleId"));
        // The password is stored as its hash, not as the typed text.
        assertEquals(ApiResult.hashPassword("123456"), user.getString("password"));
    }

    @Test
    public void resetsTheKnownPasswordAndDeletesAUser() throws Exception {
        ListView users = open("admin", "admin123", "Users", UserActivity.class, 5);
        tap(users, "shop2");
        Activity edit = screens.next(DzListViewActivity.class);
        assertEquals(List.of("User name=shop2", "County=天心区", "Role=店员", "Reset password", "Delete"), rows(list(edit)));

        tap(list(edit), "Reset password");
        answer("OK", "shop2new");
        await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ApiResult.hashPassword("shop2new"), stored("users", "id", "user-shop2").getString("password"));
        // Resetting a password saves at once and leaves the edit page open.
        assertFalse(edit.isFinishing());

        tap(list(edit), "Delete");
        answer("Delete");
        await(edit::isFinishing);
        screens.back();
        // The deleted user is gone from the list and from the stored users.
        await(() -> rows(users).size() == 4);
        assertNull(stored("users", "id", "user-shop2"));
    }

    @Test
    public void aCountyUserManagesOnlyHisCountysPlainUsers() throws Exception {
        // manager (芙蓉区, role with user management) sees neither himself nor users who manage users.
        ListView users = open("manager", "manager123", "Users", UserActivity.class, 1);
        assertEquals(List.of("shop"), rows(users));

        tapOption(screens.current());
        ListView edit = list(screens.next(DzListViewActivity.class));
        // The own county is preset and can't be changed; roles that manage users are not offered.
        assertEquals("County=芙蓉区", Screens.rowOf(edit, "County"));
        tap(edit, "County");
        settle();
        // Tapping County opens no picker for a county user.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(edit, "Role");
        ListView rolePicker = list(screens.next(DzListViewActivity.class));
        await(() -> !rows(rolePicker).isEmpty());
        // Only 店员 is offered; 县区管理员, which manages users, is left out.
        assertEquals(List.of("店员"), rows(rolePicker));
    }
}
