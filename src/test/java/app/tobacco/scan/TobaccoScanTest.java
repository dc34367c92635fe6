package app.tobacco.scan;

import static app.manage.Screens.printedCodes;
import static app.manage.Screens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.RemoteView;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.MyApplication;
import com.syrovia.ycjqgl.main.TemplateActivity;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ITobacco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import app.manage.Screens;

/**
 * The home's easy-print overlay for a visitor of 长沙市 over the stub server and the printer
 * stand-in: the tile's steps (template, printer, camera), a scanned code printing its tobacco's
 * label, repeats, several hits and codes looked up at the goods service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TobaccoScanTest {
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

    /** Runs the main looper for the given time in steps of 100 ms; the stub server answers between them. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Answers the activity's last permission request as a user who allows (or denies) it. */
    private static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (allow) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The home from the launcher, of a visitor or (user not null) after a login; the easy-print
     * tile tapped a first time: its tips read through, and as no template is chosen yet,
     * 卷烟价签 40x30 chosen on the template screen.
     */
    private MainActivity homeWithTemplate(String user, String password) throws Exception {
        MainActivity home = screens.startAsVisitor();
        if (user != null) home = screens.logIn(user, password);
        // The home's templates downloaded (the template screen shows their names from the files).
        Screens.await(() -> !LabelsManager.sOnlineLabels.getLabels().isEmpty()
                && LabelsManager.sOnlineLabels.getLabels().stream().allMatch(label -> label.fileSize > 0));
        tapTile(home, "Easy print");
        Dialog tips = ShadowDialog.getLatestDialog();
        for (int page = 0; page < 4; page++) tips.findViewById(R.id.tip_dialog_next).performClick();
        assertEquals("Please choose a label template first.", ShadowToast.getTextOfLatestToast());
        ListView list = screens.next(TemplateActivity.class).findViewById(R.id.templateList);
        Screens.await(() -> Screens.rows(list).stream().anyMatch(row -> row.startsWith("卷烟价签 40x30=")));
        Screens.tap(list, "卷烟价签 40x30");
        screens.back();
        return home;
    }

    /** With the printer connected, the easy-print tile tapped and the camera allowed: the overlay's camera. */
    private RemoteView openOverlay(String user, String password) throws Exception {
        MainActivity home = homeWithTemplate(user, password);
        Screens.connectPrinter();
        tapTile(home, "Easy print");
        answerPermissions(home, true);
        run(100);
        return (RemoteView) find(home.getWindow().getDecorView(), RemoteView.class);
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

    /** The overlay's root, the layout that holds the camera. */
    private static View overlay(RemoteView camera) {
        View view = camera;
        while (view.findViewById(R.id.close) == null) view = (View) view.getParent();
        return view;
    }

    /** The rows of the tobaccos listed under the camera, by name. */
    private static java.util.Map<String, View> listed(RemoteView camera) {
        ListView list = overlay(camera).findViewById(R.id.listView);
        java.util.Map<String, View> rows = new java.util.LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tobacco_item_name);
            if (name != null) rows.put(name.getText().toString(), row);
        }
        return rows;
    }

    @Test
    public void aScannedCodeOfALocalTobaccoPrintsItsLabel() throws Exception {
        RemoteView camera = openOverlay(null, null);
        assertNotNull(camera);
        assertEquals("卷烟价签 40x30", ((TextView) overlay(camera).findViewById(R.id.chooseTemplate)).getText().toString());

        assertTrue(camera.showCode("6901234000030"));
        run(2000);

        assertEquals(List.of("6901234000030"), printedCodes(printed));
        assertEquals(List.of("橘洲(软蓝)"), new ArrayList<>(listed(camera).keySet()));
        assertEquals("Printing finished", ShadowToast.getTextOfLatestToast());
        assertEquals("橘洲(软蓝)", PrintHistoryManager.mPrintHistoryMap.get("city-cs").get("tob-03").tobaccoName);
    }

    @Test
    public void closingWhileSeveralMatchesAreListedClosesTheOverlay() throws Exception {
        RemoteView camera = openOverlay(null, null);
        View root = overlay(camera);
        assertTrue(camera.showCode("6901234"));
        root.findViewById(R.id.close).performClick();
        run(1000);
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void theTileAsksForAPrinterAndTheCameraFirst() throws Exception {
        MainActivity home = homeWithTemplate(null, null);
        // No printer connected: the printer screen.
        tapTile(home, "Easy print");
        assertEquals("Please connect a printer first.", ShadowToast.getTextOfLatestToast());
        assertEquals(DzListViewActivity.class.getName(), Screens.started());
        assertNull(Shadows.shadowOf(home).getLastRequestedPermission());

        // Connected, the camera denied: a message and no overlay.
        Screens.connectPrinter();
        tapTile(home, "Easy print");
        answerPermissions(home, false);
        run(100);
        assertEquals(List.of("Without camera permission codes cannot be scanned.", "OK"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertNull(find(home.getWindow().getDecorView(), RemoteView.class));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void aCodeStillInViewPrintsOnce() throws Exception {
        RemoteView camera = openOverlay(null, null);
        camera.showCode("6901234000016");
        run(2000);
        assertEquals(List.of("6901234000016"), printedCodes(printed));

        // Seen again and again while the label is in view: no second label.
        assertTrue(camera.showCode("6901234000016"));
        run(1000);
        camera.showCode("6901234000016");
        run(1000);
        assertEquals(1, printed.list().length);

        // Five seconds after the print it may be printed again.
        run(4000);
        camera.showCode("6901234000016");
        run(2000);
        assertEquals(List.of("6901234000016", "6901234000016"), printedCodes(printed));
    }

    @Test
    public void severalHitsAreListedAndTheTappedOnePrints() throws Exception {
        RemoteView camera = openOverlay(null, null);
        camera.showCode("6901234");
        run(1000);
        assertEquals(0, printed.list().length);
        assertEquals(new TreeSet<>(List.of("湘江(硬红)", "岳麓(精品)", "橘洲(软蓝)", "麓山(细支)", "星城(硬金)")), new TreeSet<>(listed(camera).keySet()));
        listed(camera).get("星城(硬金)").performClick();
        run(2000);
        assertEquals(List.of("6901234000054"), printedCodes(printed));
    }

    @Test
    public void anUnknownCodeIsLookedUpAndPrintedAsANewLocalTobacco() throws Exception {
        RemoteView camera = openOverlay(null, null);
        // Found there: kept as a local tobacco and printed.
        camera.showCode("6920000000012");
        run(2000);
        assertEquals(1, printed.list().length);
        assertEquals(List.of("防风打火机"), new ArrayList<>(listed(camera).keySet()));
        ITobacco.Tobacco stored = TobaccoManager.mLocalTobaccoMap.values().iterator().next();
        assertEquals("防风打火机", stored.tobaccoName);
        assertEquals("6920000000012", stored.boxCode);
        assertEquals(2.0, stored.price, 0);

        // A code the goods service does not know either: nothing printed.
        camera.showCode("6920000000999");
        run(2000);
        assertEquals("No tobacco found for this code", ShadowToast.getTextOfLatestToast());
        assertEquals(1, printed.list().length);
    }

    @Test
    public void eachPrintOfACountyUserIsCountedOnce() throws Exception {
        RemoteView camera = openOverlay("shop", "shop123");
        camera.showCode("6901234000016");
        run(7000);
        camera.showCode("6901234000016");
        run(2000);
        assertEquals(List.of("6901234000016", "6901234000016"), printedCodes(printed));
        // shop had 12 pages of 湘江(硬红) on the server.
        assertEquals(14, Screens.serverPages("tob-01"));
    }
}
