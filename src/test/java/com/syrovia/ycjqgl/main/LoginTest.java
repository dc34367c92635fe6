/*
 * Logs in through LoginActivity and UserService against the stub server of StubServerTestBase,
 * starting each test with the login city 长沙市 and no login id. Server answers come back on other
 * threads, so await idles the main looper and sleeps until a condition holds, and asserts it at
 * the end. The checks cover the MainActivity intent that was started and IUserMessage for a right
 * password, the server's message as a toast for a wrong one, and a county save refused as a
 * duplicate.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.model.ICounty;
import com.syrovia.ycjqgl.model.IUserMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.api.CountyApi;
import app.api.UserService;
import app.manage.StubServerTestBase;

/** The login job against the stub server, and a save the server refuses as a duplicate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerTestBase {
    @Before
    public void loggedOut() {
        // Sets a known city and clears the login id, so each test starts logged out whatever ran
        // before.
        DzPublicSetting.loginCityName = "长沙市";
        IUserMessage.setLoginID(null);
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of looper idle and a 50 ms sleep, about 10 s, and it stops as soon as
        // the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static LoginActivity logIn(String user, String password) {
        // Builds the login screen through resume, then types both fields and taps login.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userName)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordReachesTheHomeAsThatUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn("admin", "admin123");
        // peek leaves the intent in the queue, so the next line can take it once it is there.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent home = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("admin", IUserMessage.getUserName());
        // A successful login leaves a login id set.
        assertNotNull(IUserMessage.getLoginID());
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        LoginActivity activity = logIn("admin", "wrong");
        String message = ResourceUtils.getString(R.string.api_error_wrong_password);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The password field is cleared after the refusal.
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        // No activity was started, so the user stays on the login screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDuplicateCountyNameIsRefusedWithItsMessage() throws Exception {
        // Logs in through the service without a screen and waits for the login id before the save.
        UserService.login("长沙市", "admin", "admin123");
        await(() -> IUserMessage.getLoginID() != null);
        ICounty.County county = new ICounty.County();
        county.countyName = "天心区";
        // The stub data already holds a county with this name, so the server refuses the save.
        CountyApi.saveCounty(county);
        String message = ResourceUtils.getString(R.string.county_error_duplicate_countyName);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
