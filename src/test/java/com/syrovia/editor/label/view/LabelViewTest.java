/*
 * Exercises `LabelView` as the print screens and the editor use it. One test loads the shipped
 * template, draws page bitmaps, and draws the view at 400 pixels wide. The other selects controls
 * through the selection manager and by taps, changes font size, moves a field, checks template
 * mode, and saves back to the template file. `setUp` unpacks the template into a temporary folder
 * and creates a new view for each test. `layOut` must run before taps and drawing, because the
 * view's size sets its scale: 400 pixels over 40 mm is 10 pixels a millimetre.
 */
package com.syrovia.editor.label.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.editor.NodeVisitor;
import app.editor.PropertyChangeListener;

import com.syrovia.common.AssetUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The label view as the print screens and the label editor use it, on the shipped template. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelViewTest {
    /**
     * A fresh folder per test, so the editor's save only rewrites this test's copy.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Path of the first `.wdfx` file unpacked from the shipped zip.
     */
    private String templatePath;
    /**
     * A new view for each test, with no label loaded until `loadFile`.
     */
    private LabelView view;

    @Before
    public void setUp() {
        String dir = folder.getRoot().getAbsolutePath() + "/Local/";
        assertTrue(FileUtils.createDirectory(dir));
        assertNotNull(AssetUtils.copyAsset(DzApplication.getContext(), "Template.zip", dir + "Template.zip"));
        assertTrue(FileUtils.unzip(dir + "Template.zip", dir, "GBK"));
        templatePath = dir + FileUtils.listFileNames(dir, "*.wdfx").get(0);
        view = new LabelView(DzApplication.getContext());
    }

    /** Lays the view out 400 pixels wide, as high as it asks to be. */
    private void layOut() {
        // Width is exactly 400, and height is left to the view. It answers 400 × 30 / 40 = 300 to
        // keep the label's aspect ratio.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Sends a down and an up event at the same point and time straight to `onTouchEvent`, with no
     * meta state.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheLabelAndDrawsNewPageBitmaps() {
        // A failed load leaves the view without a label control.
        assertFalse(view.loadFile(folder.getRoot() + "/missing.wdfx"));
        assertNull(view.getLabelControl());
        assertTrue(view.loadFile(templatePath));
        assertEquals(templatePath, view.getFileName());
        LabelControl label = view.getLabelControl();
        // Only the name field is filled, so dark pixels near the top come from the name alone.
        label.clearContents();
        label.setContent(ResourceUtils.getString(R.string.print_tobaccoName), "Furongwang");

        // Each call draws a new printer-dpi bitmap. Recycling the first one leaves the second
        // usable.
        Bitmap first = view.getPageBitmap(BaseControl.DrawResult.Preview, 0);
        Bitmap second = view.getPageBitmap(BaseControl.DrawResult.Preview, 0);
        assertNotSame(first, second);
        assertEquals(320, first.getWidth());
        assertEquals(240, first.getHeight());
        first.recycle();
        assertEquals(320, second.getWidth());

        // On screen the label keeps its aspect ratio at the view's width and is drawn white.
        layOut();
        assertEquals(400, view.getWidth());
        assertEquals(300, view.getHeight());
        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // A pixel at the left edge, away from every field, is white background.
        assertEquals(Color.WHITE, screen.getPixel(2, 150));
        int dark = 0;
        for (int x = 0; x < 400; x++) {
            // View rows 10 to 70 are 1 to 7 mm, where the name field sits. Pixels with red below
            // 100 count as dark.
            for (int y = 10; y < 70; y++) {
                if (Color.red(screen.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue("the name is drawn", dark > 100);
    }

    @Test
    public void editorSelectsNudgesEnlargesAndSaves() {
        // Property changes the selection manager reports, in order. `cleared` is a one-element
        // array so the anonymous listener can update it.
        final List<NodeVisitor> selections = new ArrayList<>();
        final int[] cleared = {0};
        view.setSelectListener(new LabelView.SelectListener() {
            @Override
            public void onSelectionCleared() {
                cleared[0]++;
            }
        });
        assertTrue(view.loadFile(templatePath));
        layOut();
        view.getSelectionManager().addListener(new PropertyChangeListener() {
            @Override
            public void onPropertyChanged(NodeVisitor visitor) {
                selections.add(visitor);
            }
        });
        LabelControl label = view.getLabelControl();

        // Selecting the top control in code gives a first notification whose property is
        // `SELECTION`.
        BaseControl top = label.getTopControl();
        assertNotNull(top);
        assertTrue(view.getSelectionManager().select(top));
        assertSame(top, view.getSelectionManager().getSelectedControl());
        assertSame(SelectionManager.SELECTION, selections.get(0).property);

        // A tap on the name (10 view pixels a millimetre) selects it; a tap beside all fields clears.
        tap(200, 40);
        BaseControl name = view.getSelectionManager().getSelectedControl();
        assertTrue(name instanceof TextControl);
        assertEquals(ResourceUtils.getString(R.string.print_tobaccoName), ((TextControl) name).getDataColumn());
        // This tap clears the selection and calls `onSelectionCleared` once. A count of 1 shows
        // that the earlier tap, which changed the selection, did not count as a clear.
        tap(395, 295);
        assertNull(view.getSelectionManager().getSelectedControl());
        assertEquals(1, cleared[0]);

        view.getSelectionManager().select(name);
        float fontHeight = ((TextControl) name).getFontHeight();
        // One listed font size up (4 mm is 11.3 pt: 12 pt), then one down (11 pt).
        assertTrue(view.getSelectionManager().enlarge());
        float enlarged = ((TextControl) name).getFontHeight();
        assertTrue(enlarged > fontHeight);
        assertTrue(view.getSelectionManager().shrink());
        // One step down after one step up leaves the font smaller than the enlarged size.
        assertTrue(((TextControl) name).getFontHeight() < enlarged);
        // Moves the name 0.5 mm right and 0.5 mm up, from (1.5, 1.0) to (2.0, 0.5) mm, the values
        // checked after reload.
        name.setLeft(name.getLeft() + 0.5f);
        name.setTop(name.getTop() - 0.5f);

        // Template mode shows the field names of unfilled fields.
        view.getEnvironmentManager().setTemplateMode(true);
        // After a reset in template mode, an unfilled field shows its data-column name instead of
        // content.
        label.resetContent();
        assertEquals(ResourceUtils.getString(R.string.print_tobaccoName), ((TextControl) name).getShownContent());
        // Template mode is switched off before saving.
        view.getEnvironmentManager().setTemplateMode(false);

        // `save()` writes back to the file the view loaded, so reloading `templatePath` reads the
        // edit.
        assertTrue(view.save());
        LabelControl saved = LabelControl.load(templatePath, new com.syrovia.editor.label.manager.LabelParam(false));
        // The first child of the saved label is the moved name field.
        assertEquals(2.0f, ((BaseControl) saved.getChild(0)).getLeft(), 0.001f);
        assertEquals(0.5f, ((BaseControl) saved.getChild(0)).getTop(), 0.001f);
    }
}
