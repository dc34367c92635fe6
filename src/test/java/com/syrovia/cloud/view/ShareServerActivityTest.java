/*
 * Shares files with the app the way another app would, then checks where each one ends up. `share`
 * builds a SEND or VIEW intent and asks the package manager which activity takes it. It then
 * starts that activity under Robolectric and drains the main looper, so any handling posted there,
 * including the toast, runs before the asserts. `setUp` deletes any template already stored under
 * `ID` and reloads the static local-template list. Lookups then see only the current folder. The
 * checks cover the stored template file, the recent-opened path, the page count a data file gives
 * the label, and the toast each refused file produces.
 */
package com.syrovia.cloud.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.manage.Screens;
import storage.CacheDirs;

/**
 * A file another app shares with this one (SEND or VIEW), started through the manifest's intent
 * filters: a template lands among the local templates, a data file where labels read their pages
 * from; files the app can't use are refused with their message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShareServerActivityTest {
    /**
     * Template ID written into the first test's template. That test expects the template to be
     * stored as `ID + ".wdfx"` in the local label folder, and `setUp` deletes that file before
     * each test.
     */
    private static final String ID = "5E6F7A8B-9C0D-4E1F-A2B3-C4D5E6F7A8B9";

    /**
     * Holds the files being shared and is deleted after each test. A template the app moves out of
     * it no longer exists here afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application. It supplies the package manager for intent resolution, the string
     * resources the toasts are compared with, and the package for explicit intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The local templates as the app's start loads them (the list and its folder are static, an
     * earlier test's); requests an earlier test left running answer (and toast) before this one.
     */
    @Before
    public void setUp() throws Exception {
        Screens.quiet();
        // The local label folder is static and outlives a single test, so a template stored under
        // `ID` by an earlier run is removed first.
        FileUtils.delete(CacheDirs.localLabelDir + ID + ".wdfx");
        // Reloads the static template list from the folder, then blocks until loading finishes.
        // Without the wait, `getLabels()` in a test could read a list that is still being filled.
        LabelsManager.sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
        LabelsManager.sLocalLabels.waitReady();
    }

    /**
     * Writes the content as UTF-8, the encoding the shared XML declares. The returned file sits in
     * the per-test temporary folder.
     */
    private File write(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Shares the file as a file manager does, to the screen the system picks by the manifest's intent filters. */
    private Activity share(String action, File file) throws Exception {
        Intent intent = new Intent(action);
        // SEND carries the file as the `EXTRA_STREAM` extra with only a MIME type. VIEW carries it
        // as the intent's data URI. Both use the generic binary type, so the same filters must
        // match either way of sharing.
        if (action.equals(Intent.ACTION_SEND)) {
            intent.setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/octet-stream");
        }
        // Exactly one match is required. None means the filters do not accept this share; more
        // than one would leave the choice of activity open.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        String screen = handlers.get(0).activityInfo.name;
        // Makes the intent explicit for the resolved class, so the built activity receives the
        // same action, data and extras.
        intent.setClassName(app, screen);
        // `setup()` drives create, start and resume. The activity handles the shared file during
        // that lifecycle.
        Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
        // Runs work posted to the main looper, such as the toast and the file handling, so the
        // assertions see its result.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Every share, accepted or refused, must end with the activity finishing.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void aSharedTemplateAndItsDataFileLandWhereTheLabelReadsThem() throws Exception {
        // Template carrying `ID` as its template ID and a `dataFile` attribute pointing at a CSV
        // in a sibling `Data` folder. Its single text field is bound to a data column by name.
        File template = write("价签 60x40.wdfx", "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<LabelControl labelName='共享价签' labelWidth='60' labelHeight='40' dataFile='../Data/价格表.csv'>\n"
                + "  <templateID>" + ID + "</templateID>\n"
                + "  <Text x='3' y='3' width='54' height='10' fontHeight='5' dataColumnName='品名'>品名</Text>\n"
                + "</LabelControl>\n");
        share(Intent.ACTION_SEND, template);
        String landed = CacheDirs.localLabelDir + ID + ".wdfx";
        // The shared source file is gone after the share, so the template was moved rather than
        // copied.
        assertFalse(template.exists());
        // Looks the stored template up by its file name. If it is absent, `info` stays null and
        // the next line fails with a NullPointerException.
        LabelsManager.LabelInfo info = null;
        for (LabelsManager.LabelInfo label : LabelsManager.sLocalLabels.getLabels()) {
            if ((ID + ".wdfx").equals(label.fileName)) info = label;
        }
        assertEquals("共享价签", info.labelName);
        // The stored template is recorded as the most recently opened label.
        assertEquals(landed, OpenedLabels.getRecentOpened());

        // The CSV has a header row and two data rows with CRLF line ends. Its name matches the
        // file the template's `dataFile` attribute refers to.
        share(Intent.ACTION_VIEW, write("价格表.csv", "品名,零售价\r\n湘江(硬红),10\r\n炎陵(软),12\r\n"));
        assertEquals(app.getString(R.string.msg_data_file_excel_success), ShadowToast.getTextOfLatestToast());
        // Loading the template after the data file arrived gives one page per data row: two rows,
        // two pages. Page index 1 is the second row, so the bound field shows that row's value.
        LabelControl label = LabelControl.load(landed, new LabelParam(false));
        assertEquals(2, label.getPage().getPageCount());
        label.setPageIndex(1);
        assertEquals("炎陵(软)", label.getFields().get(0).getShownContent());
    }

    @Test
    public void aSharedTemplateWithoutAnIdLandsUnderANewOne() throws Exception {
        // Template without a `templateID` element, so no file name can be derived from one.
        share(Intent.ACTION_SEND, write("无编号 40x30.wdfx", "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<LabelControl labelName='无编号价签' labelWidth='40' labelHeight='30'>\n"
                + "  <Text x='3' y='3' width='34' height='10' fontHeight='5'>品名</Text>\n"
                + "</LabelControl>\n"));
        // The stored path is only known through the recent-opened record.
        String landed = OpenedLabels.getRecentOpened();
        // The path is passed as the assertion message, so a failure shows where the file went.
        assertTrue(landed, landed.startsWith(CacheDirs.localLabelDir) && new File(landed).isFile());
        assertTrue(LabelsManager.sLocalLabels.getLabels().stream().anyMatch(label -> "无编号价签".equals(label.labelName)));
        // The stored file is removed here because `setUp` only deletes the file under `ID`, and
        // the folder is shared with later tests.
        FileUtils.delete(landed);
    }

    @Test
    public void filesTheAppCannotUseAreRefusedWithTheirMessage() throws Exception {
        // A CSV with a header row but no data rows is refused with the no-data message.
        share(Intent.ACTION_VIEW, write("空表.csv", "品名,零售价\r\n"));
        assertEquals(app.getString(R.string.msg_data_file_no_data), ShadowToast.getTextOfLatestToast());
        // A file named `.xlsx` whose bytes are not a workbook gets the invalid-file message.
        share(Intent.ACTION_VIEW, write("坏表.xlsx", "not a workbook"));
        assertEquals(app.getString(R.string.msg_data_file_invalid), ShadowToast.getTextOfLatestToast());
        // A text file sent with SEND gets the format-error message. `share` still requires the
        // activity to finish.
        share(Intent.ACTION_SEND, write("说明.txt", "hello"));
        assertEquals(app.getString(R.string.DzDataController_file_format_error), ShadowToast.getTextOfLatestToast());
    }
}
