package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.MyApplication;
import com.syrovia.ycjqgl.main.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.CacheDirs;
import stub.server.StubServer;

/**
 * The cloud side over the stub's /cloud endpoints after a visitor's start: the hello, an online
 * template changed or deleted on the server, and a font updated on the server. (The visitor's
 * first template list and font download are in StartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudSyncTest {
    private static final String CLOUD_ID = "cloud-cs";
    private static final String T4030 = "7C1D2E3F-0A4B-4C5D-8E9F-102132435465";
    private static final String T6040 = "A2B3C4D5-E6F7-4819-9A0B-1C2D3E4F5A6B";

    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject cloud;

    /** A fresh install with no online templates yet, started as a visitor from the launcher to the home. */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        LoginManager.fini(); // an earlier test's delayed save of the hello answer, dropped with its looper, would hold the slot
        cloud = StubServer.data().getJSONObject("cloud");
        cloud.put("laAllowPattern", "^DP.*$");
        TypedPrefs prefs = TypedPrefs.getInstance(app);
        for (String key : new String[]{"isFirstStart", "is_experience_user", "loginUser"}) prefs.remove(key);
        FileUtils.delete(CacheDirs.cloudLabelDir);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        run(100);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(splash.get()).getLastRequestedPermission();
        Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        run(1000);
        Intent main;
        while ((main = Shadows.shadowOf(app).getNextStartedActivity()).getComponent() == null) ;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        run(500);
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog instanceof CheckPermissionDialog) dialog.findViewById(R.id.options1).performClick();
        }
        run(3000);
    }

    @After
    public void tearDown() {
        PrinterUtils.sLAAllowPattern = null; // set from the hello answer: static, it would refuse the next classes' printers
        StubServer.stop();
    }

    /** Runs the main looper for the given time in steps of 100 ms; the stub server answers between them. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<String> onlineFiles() {
        List<String> files = new ArrayList<>();
        for (LabelsManager.LabelInfo label : LabelsManager.sOnlineLabels.getLabels()) files.add(label.fileName);
        return files;
    }

    private static File onlineFile(String templateID) {
        return new File(CacheDirs.cloudLabelDir + CLOUD_ID + "/" + templateID + ".wdfx");
    }

    private JSONObject template(String templateID) {
        for (Object t : cloud.getJSONArray("templates")) {
            if (templateID.equals(((JSONObject) t).getString("templateID"))) return (JSONObject) t;
        }
        throw new AssertionError(templateID);
    }

    @Test
    public void helloTellsTheCloudWhoAsksAndKeepsItsAnswer() throws Exception {
        JSONObject clients = cloud.getJSONObject("clients");
        assertEquals(1, clients.size());
        JSONObject client = clients.getJSONObject(clients.keySet().iterator().next());
        assertEquals("ycjqgl", client.getString("appName"));
        assertEquals("And_1.0.0", client.getString("appVersion"));
        assertEquals(android.os.Build.VERSION.RELEASE, client.getString("clientOS"));
        // The printers allowed from here, and the answer kept for the next start.
        assertEquals("^DP.*$", PrinterUtils.sLAAllowPattern);
        String kept = FileUtils.readText(GlobalManager.sPrivatePath + "HelloResult.bin");
        assertTrue(kept, kept.contains("\"laAllowPattern\":\"^DP.*$\""));
    }

    @Test
    public void aTemplateChangedOnTheServerIsFetchedAgainAndADeletedOneGoes() throws Exception {
        assertEquals(List.of(T4030 + ".wdfx", T6040 + ".wdfx"), onlineFiles());
        assertTrue(onlineFile(T4030).isFile());

        JSONObject changed = template(T6040);
        changed.put("templateVersion", "2");
        changed.put("templateContent", changed.getString("templateContent").replace("岳麓(精品)", "岳麓(新品)"));
        cloud.getJSONArray("templates").remove(template(T4030));
        cloud.put("templateVersion", "2");

        // What the home and the template screen do to show the city's online templates.
        LabelsManager.loadOnlineLabelInfos(CLOUD_ID);
        run(2000);
        assertEquals(List.of(T6040 + ".wdfx"), onlineFiles());
        assertFalse(onlineFile(T4030).exists());
        assertTrue(FileUtils.readText(onlineFile(T6040).getPath()).contains("岳麓(新品)"));
        assertEquals("2", LabelsManager.sOnlineLabels.getLabels().get(0).labelVersion);
        assertEquals(app.getString(R.string.DzDataController_label_sync_end, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostTemplateFileIsFetchedAgainAndABrokenOneIsNotKept() throws Exception {
        // The file of a listed template went missing: the next sync fetches it again.
        assertTrue(onlineFile(T6040).delete());
        LabelsManager.loadOnlineLabelInfos(CLOUD_ID);
        run(2000);
        assertTrue(onlineFile(T6040).isFile());
        assertEquals(app.getString(R.string.DzDataController_label_sync_end, 1), ShadowToast.getTextOfLatestToast());

        // A new version that is no label: counted as failed, and no file is kept.
        JSONObject broken = template(T6040);
        broken.put("templateVersion", "2");
        broken.put("templateContent", "<html>maintenance</html>");
        cloud.put("templateVersion", "2");
        LabelsManager.loadOnlineLabelInfos(CLOUD_ID);
        run(2000);
        assertFalse(onlineFile(T6040).exists());
        assertEquals(app.getString(R.string.msg_label_sync_end2, 0, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFontUpdatedOnTheServerIsDownloadedAgain() throws Exception {
        // A font fetched from the cloud (as the font list does), at version 1.
        File font = new File(CacheDirs.fontDir, "Roboto-Regular.ttf");
        FontManager.deleteFont(FontManager.getFontStatus("Roboto-Regular").fontInfo);
        FontManager.downloadFont("Roboto-Regular");
        run(1000);
        assertTrue(font.isFile());
        assertEquals("1", FontManager.getFontStatus("Roboto-Regular").fontInfo.fontVersionL);
        long fetched = font.lastModified();

        cloud.put("fontVersion", "2");
        ((JSONObject) cloud.getJSONArray("fonts").get(1)).put("fontVersion", "2");
        Thread.sleep(1000); // a new file time
        // What the font manager does at each start.
        FontManager.checkFontVersion(true);
        run(2000);
        assertEquals(app.getString(R.string.font_refresh_count, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(font.lastModified() > fetched);
        assertEquals("2", FontManager.getFontStatus("Roboto-Regular").fontInfo.fontVersionL);
        assertEquals(FontManager.FontStatus.IsAvailable, FontManager.getFontStatus("Roboto-Regular").fontStatus);
    }
}
