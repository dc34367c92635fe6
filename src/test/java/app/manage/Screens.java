package app.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.main.LoginActivity;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.SplashActivity;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import grid.GridItem;
import stub.server.StubServer;

/**
 * Test driver: the stack of screens a user walks through (each started screen is built from the
 * intent the app started, the one below is paused and resumed when it closes), the looper and the
 * stub server's answers, and what a screen, its list rows and its dialogs show.
 */
public class Screens {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Runs the main looper (its clock too, for delayed work such as the managers' saves) until the
     * condition holds; the stub server answers on its own threads.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets posted work and answers to requests already sent arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Lets the requests an earlier test left running answer here, before this test logs in (one
     * answered after the stub server's reset would log this test's user out), and drops the screens
     * their answers started.
     */
    public static void quiet() throws InterruptedException {
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("NoHttp") && t.getState() == Thread.State.RUNNABLE));
        settle();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The next screen the app started (posted starts run first), built and shown over the current one. */
    public <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (!stack.isEmpty()) top().pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /** The app went to the given screen with CLEAR_TOP: the screens above it go, it gets the intent and resumes. */
    public void clearTop(Class<? extends Activity> type) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        top().pause();
        while (!type.isInstance(top().get())) stack.remove(stack.size() - 1).stop().destroy();
        top().newIntent(intent).resume();
        settle();
    }

    /** The next screen the app started (posted starts run first), skipping the system's screens. */
    private static Intent nextIntent() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** The top screen has finished itself: it goes and the one below comes back (and resumes). */
    public void back() {
        assertTrue("the screen stays open", top().get().isFinishing());
        stack.remove(stack.size() - 1).pause().stop().destroy();
        if (!stack.isEmpty()) top().resume();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return top().get();
    }

    /**
     * A visitor's start from the launcher: the first-start agreement agreed, the permissions
     * allowed, the home's location prompt declined; the home once the default city's list is in.
     */
    public MainActivity startAsVisitor() throws InterruptedException {
        quiet();
        Application app = RuntimeEnvironment.getApplication();
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) TypedPrefs.getInstance(app).remove(key);
        // The settings (the chosen city) and the one-time steps done (the location prompt) are kept
        // at the static private path of an earlier test's start: a fresh install has none.
        for (String file : new String[]{GlobalManager.fnGlobalSetting, OperationalControl.fnOperational}) new File(GlobalManager.sPrivatePath + file).delete();
        DzPublicSetting.currentCityName = ResourceUtils.getString(R.string.default_choose_city);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        settle();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(splash.get()).getLastRequestedPermission();
        Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The permission request is a started screen too (the system's, with no component).
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null && Shadows.shadowOf(app).peekNextStartedActivity().getComponent() != null);
        splash.pause().stop().destroy();
        MainActivity home = next(MainActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckPermissionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.options1).performClick();
        await(() -> LocalTobaccoManager.mTobaccoMap.size() == 5);
        return home;
    }

    /** Logs in on the login screen (city 长沙市) and follows its data chain to the home. */
    public MainActivity logIn(String user, String password) throws InterruptedException {
        // The managers' delayed saves are static; an earlier test's looper was dropped with its
        // save still pending, which would swallow this login's saves: run it now.
        VersionManager.fini();
        TobaccoManager.fini();
        TabacExtensionManager.fini();
        quiet();
        DzPublicSetting.loginCityName = "长沙市";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity home = next(MainActivity.class);
        settle();
        return home;
    }

    /** Taps the home's tile with the given name. */
    public static void tapTile(MainActivity home, String name) {
        ListAdapter grid = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            GridItem tile = (GridItem) grid.getItem(i);
            if (name.contentEquals(tile.text)) {
                tile.listener.onClick(null);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The list of a menu page (DzListViewActivity). */
    public static ListView list(Activity page) {
        return page.findViewById(R.id.lv_listview);
    }

    /** The visible texts of a row, "=" between them (the required mark left out). */
    private static String rowText(View row) {
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        return String.join("=", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.listitem_required) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The rows of the list that show some text, as rowText gives them. */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String text = rowText(adapter.getView(i, null, list));
            if (!text.isEmpty()) rows.add(text);
        }
        return rows;
    }

    /** The row view whose texts begin with the given text. */
    public static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String shown = rowText(row);
            if (shown.equals(text) || shown.startsWith(text + "=")) return row;
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The texts of the row that begins with the given text. */
    public static String rowOf(ListView list, String text) {
        return rowText(row(list, text));
    }

    /** Taps the row whose texts begin with the given text. */
    public static void tap(ListView list, String text) {
        row(list, text).performClick();
    }

    /** Taps the title bar's option (Add, Save, OK). */
    public static void tapOption(Activity screen) {
        screen.findViewById(R.id.title_option).performClick();
    }

    /** In the latest dialog: fills its input fields in order, then taps the button with the given text. */
    public static void answer(String button, String... inputs) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        List<View> fields = new ArrayList<>();
        find(root, EditText.class, null, fields);
        assertEquals(inputs.length, fields.size());
        for (int i = 0; i < inputs.length; i++) ((EditText) fields.get(i)).setText(inputs[i]);
        List<View> buttons = new ArrayList<>();
        find(root, TextView.class, button, buttons);
        assertEquals("button " + button, 1, buttons.size());
        buttons.get(0).performClick();
    }

    private static void find(View view, Class<?> type, String text, List<View> out) {
        if (type.isInstance(view) && !(view instanceof EditText && text != null)
                && (text == null || text.contentEquals(((TextView) view).getText()))) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, text, out);
        }
    }

    /**
     * Before a print test: the stub server up and reset, no saved data (the app's private folder,
     * its path fixed at the first test, outlives a test), the settings' defaults, the print tips
     * unread, a phone in touch mode (a settings list then starts at its top); the printer stand-in
     * saves its pages in the given folder.
     */
    public static File startPrinting(File printed) throws Exception {
        StubServer.start();
        StubServer.reset();
        FileUtils.delete(com.syrovia.cloud.GlobalManager.sPrivatePath);
        for (String key : new String[]{"showPrintPriceTips", "showScanPrintTips"}) TypedPrefs.getInstance(RuntimeEnvironment.getApplication()).remove(key);
        DzPublicSetting.cityLabels.clear();
        DzPublicSetting.localPrices = new HashMap<>();
        DzPublicSetting.labelSource = 0;
        DzPublicSetting.printCopies = 1;
        DzPublicSetting.collateCopies = true;
        DzPublicSetting.printPrice = true;
        DzPublicSetting.showAllPrice = true;
        DzPublicSetting.editPriceEnabled = true;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        System.setProperty("printer.output.dir", printed.getPath());
        return printed;
    }

    /** After a print test: the printer let go, the stub server stopped. */
    public static void stopPrinting() {
        DzPrinterManager.release();
        StubServer.stop();
        System.clearProperty("printer.output.dir");
    }

    /** Connects the printer stand-in's first printer, DP30S-20230001, as a user picks it on the printer screen. */
    public static void connectPrinter() throws InterruptedException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
        PrinterUtils.Device printer = PrinterUtils.getInstance().getDevices().get(0);
        DzPrinterManager.connect(new DzPrinterInfo(printer.name, printer.macAddress, 31), DzPrinterManager.DzConnectCause.Manual);
        await(() -> !DzPrinterManager.isPrinterDisconnected());
    }

    /** The printed pages in print order (by the printer's page number at the end of the name). */
    public static File[] pages(File printed) {
        File[] pages = printed.listFiles();
        Arrays.sort(pages, (a, b) -> a.getName().substring(a.getName().lastIndexOf('_')).compareTo(b.getName().substring(b.getName().lastIndexOf('_'))));
        return pages;
    }

    /** The bar codes of the printed pages, in print order; each page is a 40x30 mm label at 203 dpi. */
    public static List<String> printedCodes(File printed) throws Exception {
        List<String> codes = new ArrayList<>();
        for (File page : pages(printed)) {
            BufferedImage image = ImageIO.read(page);
            assertEquals(320, image.getWidth());
            assertEquals(240, image.getHeight());
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            codes.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        }
        return codes;
    }

    /** The pages the stub server holds for shop's prints of the tobacco on the template 卷烟价签 40x30. */
    public static int serverPages(String tobaccoId) {
        for (Object o : StubServer.data().getJSONArray("prints")) {
            JSONObject r = (JSONObject) o;
            if ("7C1D2E3F-0A4B-4C5D-8E9F-102132435465".equals(r.getString("templateID")) && "user-shop".equals(r.getString("userId"))
                    && tobaccoId.equals(r.getString("tobaccoId"))) return r.getIntValue("pages");
        }
        return 0;
    }

    /** The class name of the next screen the app started (posted starts run first), left unbuilt. */
    public static String started() {
        return nextIntent().getComponent().getClassName();
    }
}
