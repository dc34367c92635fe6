/*
 * Drives LabelEditorActivity under Robolectric with a paused main looper. Before and after each
 * test the bundled Template.zip asset is unpacked into CacheDirs.localLabelDir, so the save in one
 * test does not change the template the next test sees. openEditor reloads the local labels, picks
 * the one named BUNDLED and places it in DataHolder with a hand-built tobacco before building the
 * activity. Taps are given in millimetres and turned into pixels from the view width on a 40 mm
 * label, and StartTest.run follows each step because a paused looper does not run posted work on
 * its own.
 */
package com.syrovia.ycjqgl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.AssetUtils;
import com.syrovia.common.DataHolder;
import com.syrovia.common.FileUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ITobacco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import storage.CacheDirs;

/**
 * The label editor as the print screen opens it (the tobacco and the chosen template handed over
 * in the DataHolder): tap a field, nudge it, enlarge it, save the template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LabelEditorActivityTest {
    /**
     * File name of the template from the bundled zip; used to pick the label and to reload the
     * saved file.
     */
    private static final String BUNDLED = "3F6B1C2A-8D4E-4A57-9B21-6C0D5E7F8A90.wdfx";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The bundled template unpacked into the local templates, as the splash does. */
    private static void unpackBundledTemplate() {
        String dir = CacheDirs.localLabelDir;
        // The directory must exist before the asset is copied into it.
        FileUtils.createDirectory(dir);
        AssetUtils.copyAsset(RuntimeEnvironment.getApplication(), "Template.zip", dir + "Template.zip");
        // Entry names are decoded as GBK; a false result fails the setup here instead of in a
        // later lookup.
        assertTrue(FileUtils.unzip(dir + "Template.zip", dir, "GBK"));
        // Only the unpacked files are left, so the zip is not listed among the templates.
        FileUtils.delete(dir + "Template.zip");
    }

    @Before
    public void setUp() {
        TypedPrefs.getInstance(app).put("showAdjustLabelTips", true); // seen before
        unpackBundledTemplate();
    }

    /** The saved template goes back to the bundled one for the tests after this. */
    @After
    public void tearDown() {
        unpackBundledTemplate();
    }

    /** The editor opened on the local template with 湘江(硬红) as the print screen hands them over. */
    private LabelEditorActivity openEditor() throws Exception {
        // Reloads the list from disk so it reflects the files just unpacked, including after a
        // save.
        LabelsManager.sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
        LabelsManager.LabelInfo label = null;
        // The loop keeps the last match; when none is found the assertion below stops the test.
        for (LabelsManager.LabelInfo info : LabelsManager.sLocalLabels.getLabels()) {
            if (BUNDLED.equals(info.fileName)) label = info;
        }
        assertNotNull(label);
        ITobacco.Tobacco tobacco = new ITobacco.Tobacco();
        tobacco.id = "tob-01";
        tobacco.tobaccoName = "湘江(硬红)";
        tobacco.specification = "84mm";
        tobacco.price = 10;
        tobacco.barCode = "6901234000016";
        // No list of collected tobaccos is handed over, only the single tobacco set next.
        DataHolder.getInstance().put("collectTobaccos", null);
        DataHolder.getInstance().put("tobacco", tobacco);
        DataHolder.getInstance().put("labelInfo", label);
        // setup() takes the activity through create, start and resume, so the editor reads the
        // DataHolder entries put above.
        LabelEditorActivity editor = Robolectric.buildActivity(LabelEditorActivity.class, new Intent(app, LabelEditorActivity.class)).setup().get();
        // Runs the paused looper for 200 so the editor's posted work is done before the test reads
        // its views.
        StartTest.run(200);
        return editor;
    }

    private static LabelView labelView(LabelEditorActivity editor) {
        return editor.findViewById(R.id.label_view_editor);
    }

    /** A tap on the label at the given millimetres. */
    private static void tap(LabelView view, float xMm, float yMm) throws Exception {
        // Pixels per millimetre: a 400 px wide view gives 10, so tap(view, 20, 4) lands at (200,
        // 40).
        float scale = view.getWidth() / 40f; // the 40 mm label fills the width
        long now = SystemClock.uptimeMillis();
        // Down and up at one point and one time make a tap without movement, which selects instead
        // of dragging.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xMm * scale, yMm * scale, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xMm * scale, yMm * scale, 0));
        // Lets the selection change and the visibility of the arrow panel be processed.
        StartTest.run(100);
    }

    private static TextControl nameField(LabelControl label) {
        // Child 0 is taken to be the name field; the cast fails if the template puts another kind
        // of control first.
        return (TextControl) label.getChild(0);
    }

    @Test
    public void nudgesEnlargesAndSavesTheTappedField() throws Exception {
        LabelEditorActivity editor = openEditor();
        LabelView view = labelView(editor);
        // The title comes from the chosen template.
        assertEquals("卷烟价签 40x30", editor.getTitle().toString());
        TextControl name = nameField(view.getLabelControl());
        assertEquals("湘江(硬红)", name.getShownContent());
        // Kept to compare against after the magnify button.
        float fontHeight = name.getFontHeight();

        // The name field (x 1.5..38.5, y 1..7 mm) is tapped: the arrows act on it.
        tap(view, 20, 4);
        assertEquals(name, view.getSelectionManager().getSelectedControl());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.label_view_operation_container).getVisibility());
        // Two presses right and one down move the field from left 1.5 and top 1 mm to left 2.5 and
        // top 1.5 mm, so each press moves it 0.5 mm.
        editor.findViewById(R.id.label_operation_right).performClick();
        editor.findViewById(R.id.label_operation_right).performClick();
        editor.findViewById(R.id.label_operation_down).performClick();
        editor.findViewById(R.id.label_operation_magnify).performClick();
        assertEquals(2.5f, name.getLeft(), 0.001f);
        assertEquals(1.5f, name.getTop(), 0.001f);
        // Magnify is checked only as an increase, against the height read before.
        assertTrue(name.getFontHeight() > fontHeight);

        // Saving shows a success toast and closes the editor.
        editor.findViewById(R.id.label_save).performClick();
        assertEquals(app.getString(R.string.label_editor_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // Reloads the saved file on its own, so the next three checks prove the position and font
        // height were written to disk, not only held in memory.
        TextControl saved = nameField(LabelControl.load(CacheDirs.localLabelDir + BUNDLED, new LabelParam(false)));
        assertEquals(2.5f, saved.getLeft(), 0.001f);
        assertEquals(1.5f, saved.getTop(), 0.001f);
        assertEquals(name.getFontHeight(), saved.getFontHeight(), 0.001f);
    }

    @Test
    public void showsFieldNamesOnRequestAndTheArrowsGoWithTheSelection() throws Exception {
        LabelEditorActivity editor = openEditor();
        LabelView view = labelView(editor);
        TextControl name = nameField(view.getLabelControl());
        TextView info = editor.findViewById(R.id.show_label_info);

        // The first click shows field names in place of the tobacco values, and the button text
        // switches to its show-info label.
        info.performClick();
        assertEquals(app.getString(R.string.label_editor_showTobaccoInfo), info.getText().toString());
        assertEquals("品名", name.getShownContent());
        // A second click restores the tobacco values.
        info.performClick();
        assertEquals(app.getString(R.string.label_editor_hideTobaccoInfo), info.getText().toString());
        assertEquals("湘江(硬红)", name.getShownContent());

        // A tap beside all fields clears the selection: the arrows hide and move nothing.
        tap(view, 20, 4);
        // The lower-left corner at (0.5, 29.5) mm lies outside the name field, which starts at x
        // 1.5 mm.
        tap(view, 0.5f, 29.5f);
        assertEquals(View.GONE, editor.findViewById(R.id.label_view_operation_container).getVisibility());
        editor.findViewById(R.id.label_operation_right).performClick();
        // The left edge is still 1.5 mm, so the right arrow did nothing without a selection.
        assertEquals(1.5f, name.getLeft(), 0.001f);
        // The editor stays open after the ignored arrow press.
        assertFalse(editor.isFinishing());
    }
}
