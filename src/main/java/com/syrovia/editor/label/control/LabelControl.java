package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.ObservableList;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.EnumUtil;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelParseResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import storage.CacheDirs;

/**
 * 标签：一个标签模板文件（.wdfx）的内容
 * <p>
 * The file is XML as XmlStore reads and writes it: the root element {@code <LabelControl>} with
 * the label's settings as attributes (size in millimetres, orientation, paper, print settings) and
 * its template id as a {@code <templateID>} child element, then one element per control
 * ({@code <Text>}, {@code <Barcode>}, {@code <QRCode>}, {@code <Image>}, {@code <Time>},
 * {@code <Logo>}) with the control's settings as attributes and its content as a
 * {@code <content>} child element (or as the element's own text). A field is a control with a
 * {@code dataColumnName}: setContent fills it by that name.
 * <p>
 * Drawing is at the printer dpi of the label's LabelParam: a 40 × 30 mm label at 203 dpi is 320 ×
 * 240 pixels. Every bitmap asked for is new; the caller owns it.
 */
public class LabelControl extends GroupControl {

    /**
     * The paper: continuous, with positioning holes, labels with gaps between them, or black
     * marks. value() is the number the printer takes (PRINT bundle "GAP_TYPE").
     */
    public enum GapType implements EnumUtil.IntValue {
        None, Hole, Gap, Black;

        @Override
        public int value() {
            return ordinal();
        }
    }

    /**
     * How the contents of a label vary from page to page: not at all, by itself (serial numbers,
     * time), or from a data file.
     */
    public enum LabelType {
        Fixed, Variable, Data
    }

    /**
     * The direction the printer prints the page in; value() is the turn in degrees (PRINT bundle
     * "PRINT_DIRECTION").
     */
    public enum PrintDirection implements EnumUtil.IntValue {
        Normal(0), Left90(90), Reverse(180), Right90(270);

        private final int degrees;

        PrintDirection(int degrees) {
            this.degrees = degrees;
        }

        @Override
        public int value() {
            return degrees;
        }
    }

    /**
     * What a list of labels shows of a label file.
     */
    public static class LabelSummary {
        public final String templateId;
        /** The label file (full path). */
        public final String filePath;
        public final String labelName;
        public final String internationalName;
        public final float labelWidth;
        public final float labelHeight;
        public final DzBitmap.Direction orientation;
        public final GapType gapType;
        public final int printDarkness;
        public final String dataFile;
        public final LabelType labelType;

        public LabelSummary(LabelControl label) {
            templateId = label.getTemplateId();
            filePath = label.getFileName();
            labelName = label.getLabelName();
            internationalName = label.getInternationalName();
            labelWidth = label.getLabelWidth();
            labelHeight = label.getLabelHeight();
            orientation = label.getOrientation();
            gapType = label.getGapType();
            printDarkness = label.getPrintDensity();
            dataFile = label.getDataFile();
            labelType = label.getLabelType();
        }
    }

    /**
     * The folder of the label's pictures: beside the label file, named like it with ".images".
     */
    public static class ImageSource {
        public final String path;

        public ImageSource(String path) {
            this.path = path;
        }
    }

    /**
     * The pages of a label that takes its contents from a data file (CSV, UTF-8): the first line
     * names the fields, each further line fills them for one page.
     */
    public static class PageSource {
        public final String fileName;
        protected final List<String> fields;
        protected final List<List<String>> rows;

        protected PageSource(String fileName, List<String> fields, List<List<String>> rows) {
            this.fileName = fileName;
            this.fields = fields;
            this.rows = rows;
        }

        /**
         * The data file read; null when it is missing or holds no page.
         */
        public static PageSource load(String fileName) {
            DzExcel excel = DzExcel.load(fileName, false);
            if (excel == null || !excel.hasContent()) {
                return null;
            }
            List<List<String>> lines = excel.listSheets.get(0).rows;
            if (lines.size() < 2) {
                return null;
            }
            return new PageSource(fileName, lines.get(0), new ArrayList<>(lines.subList(1, lines.size())));
        }

        public int getPageCount() {
            return rows.size();
        }

        /**
         * The values of page index by field name; empty for a page there is not.
         */
        public Map<String, String> getPage(int index) {
            HashMap<String, String> values = new HashMap<>();
            if (index < 0 || index >= rows.size()) {
                return values;
            }
            List<String> row = rows.get(index);
            for (int i = 0; i < fields.size(); i++) {
                values.put(fields.get(i), i < row.size() ? row.get(i) : "");
            }
            return values;
        }
    }

    /** A label's settings are always written, so every file names them. */
    protected static final int LABEL_SETTING = SETTING | REQUIRED;

    public static final PropertyInfo LABEL_NAME = new PropertyInfo(LabelControl.class, "labelName", "", LABEL_SETTING);
    /** The name in other languages: "en=Name|=|fr=Nom". */
    public static final PropertyInfo INTERNATIONAL_NAME = new PropertyInfo(LabelControl.class, "internationalName", "", SETTING);
    public static final PropertyInfo TEMPLATE_ID = new PropertyInfo(LabelControl.class, "templateID;templateId", "", LABEL_SETTING | PROPERTY_ELEMENT);
    public static final PropertyInfo LABEL_WIDTH = new PropertyInfo(LabelControl.class, "labelWidth;width", 40.0, LABEL_SETTING);
    public static final PropertyInfo LABEL_HEIGHT = new PropertyInfo(LabelControl.class, "labelHeight;height", 30.0, LABEL_SETTING);
    /** How the label is turned on the paper; the page sent to the printer is turned so. */
    public static final PropertyInfo ORIENTATION = new PropertyInfo(LabelControl.class, "printOrientation;orientation", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, LABEL_SETTING | BY_NAME);
    public static final PropertyInfo GAP_TYPE = new PropertyInfo(LabelControl.class, "gapType", GapType.values(), GapType.Gap, LABEL_SETTING | BY_NAME);
    /** The gap (or black mark) between two labels, in millimetres. */
    public static final PropertyInfo GAP_LENGTH = new PropertyInfo(LabelControl.class, "gapLength", 3.0, SETTING);
    /** Print density (darkness) level; 255: the printer's own setting. */
    public static final PropertyInfo PRINT_DENSITY = new PropertyInfo(LabelControl.class, "printDarkness;printDensity", 255, SETTING);
    /** Print speed level; 255: the printer's own setting. */
    public static final PropertyInfo PRINT_SPEED = new PropertyInfo(LabelControl.class, "printSpeed", 255, SETTING);
    /** Where the printer puts the page, in millimetres to the right of its own place. */
    public static final PropertyInfo HORIZONTAL_OFFSET = new PropertyInfo(LabelControl.class, "horizontalOffset", 0.0, SETTING);
    /** Where the printer puts the page, in millimetres below its own place. */
    public static final PropertyInfo VERTICAL_OFFSET = new PropertyInfo(LabelControl.class, "verticalOffset", 0.0, SETTING);
    public static final PropertyInfo PRINT_DIRECTION = new PropertyInfo(LabelControl.class, "printDirection", PrintDirection.values(), PrintDirection.Normal, SETTING | BY_NAME);
    /** Printed white on black (the printer inverts the page). */
    public static final PropertyInfo ANTI_COLOR = new PropertyInfo(LabelControl.class, "antiColor", false, SETTING);
    /** Printed mirrored, for labels read from behind (the page sent is mirrored). */
    public static final PropertyInfo HORIZONTAL_FLIP = new PropertyInfo(LabelControl.class, "horizontalFlip", false, SETTING);
    /** The data file the pages take their contents from: a full path or a name beside the label. */
    public static final PropertyInfo DATA_FILE = new PropertyInfo(LabelControl.class, "dataFile", "", SETTING);

    /** The print settings resolveActual resolves. */
    protected static final PropertyInfo[] PRINT_SETTINGS = {PRINT_DENSITY, PRINT_SPEED, HORIZONTAL_OFFSET, VERTICAL_OFFSET};

    /**
     * Registers the root tag. Creation casts the context to LabelParam.
     */
    protected static final ClassRegistry.ClassCreator LABEL_TYPE = new ClassRegistry.ClassCreator(LabelControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new LabelControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "LabelControl;Label";
        }
    });

    /**
     * Every kind of control a label file may hold. Naming them here initialises their classes,
     * which registers their tags before a file is read.
     */
    protected static final ClassRegistry.ClassCreator[] CONTROL_TYPES = {
            LABEL_TYPE,
            TextControl.TEXT_TYPE,
            DateTimeControl.DATE_TIME_TYPE,
            BarcodeControl.BARCODE_TYPE_CREATOR,
            QRCodeControl.QRCODE_TYPE,
            ImageControl.IMAGE_TYPE,
            LogoControl.LOGO_TYPE,
    };

    /** The file the label was read from or last saved to. */
    protected String fileName;
    protected PageSource pageSource;
    protected boolean pageSourceLoaded;

    public LabelControl(LabelParam param) {
        super(param, "Objects", ObservableList.INLINE | ObservableList.OMIT_EMPTY);
    }

    /* 文件 */

    /**
     * The label of a file, its controls made with param; null when the file is missing or is no
     * label file.
     */
    public static LabelControl load(String fileName, LabelParam param) {
        if (StringUtils.isEmpty(fileName) || !new File(fileName).isFile()) {
            return null;
        }
        try {
            XmlStore.XmlSerializable obj = XmlStore.readFile(fileName, param);
            if (obj instanceof LabelControl) {
                LabelControl label = (LabelControl) obj;
                label.fileName = fileName;
                return label;
            }
            ClassRegistry.log.error("Not a label file: " + fileName);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            ClassRegistry.log.error("Reading " + fileName + " failed: " + e);
        }
        return null;
    }

    /**
     * What a list of labels shows of a label file; null when it can't be read.
     */
    public static LabelSummary readSummary(String fileName) {
        LabelControl label = load(fileName, new LabelParam(false));
        return label == null ? null : new LabelSummary(label);
    }

    /**
     * The template id of a label file; null when it can't be read.
     */
    public static String readTemplateId(String fileName) {
        LabelControl label = load(fileName, new LabelParam(false));
        return label == null ? null : label.getTemplateId();
    }

    /**
     * Reads a data file (xls, xlsx, csv), with preload only the first rows of each sheet, and
     * keeps a copy among the data files (CacheDirs.dataDir), as a received file is deleted after.
     * Null when the file can't be read.
     */
    public static ExcelParseResult loadDataFile(String pathName, boolean preload) {
        DzExcel excel = DzExcel.load(pathName, preload);
        if (excel == null) {
            return null;
        }
        File target = new File(CacheDirs.dataDir + FileUtils.getName(pathName));
        if (!target.equals(new File(pathName))) {
            FileUtils.copyFile(pathName, target.getPath());
        }
        return new ExcelParseResult(excel);
    }

    /**
     * A label holding the print settings (density, speed, offsets) label is printed with: its own
     * where it has them, else those param holds (the settings for new labels), else the defaults
     * (255: the printer's own density and speed).
     */
    public static LabelControl resolveActual(LabelControl label, LabelParam param) {
        LabelControl actual = new LabelControl(param);
        for (PropertyInfo property : PRINT_SETTINGS) {
            Object value = label.hasValue(property) ? label.getValue(property) : param.getValue(property);
            actual.setPropertyValue(property, value);
        }
        return actual;
    }

    /**
     * Writes the label to fileName. A copy (copy true) leaves the label's own file as it was;
     * otherwise fileName becomes its file.
     */
    public boolean save(String fileName, boolean copy) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        String folder = FileUtils.getParent(fileName);
        if (folder != null) {
            FileUtils.createDirectory(folder);
        }
        boolean saved;
        try {
            saved = XmlStore.writeFile(this, fileName);
        } catch (IOException | RuntimeException e) {
            ClassRegistry.log.error("Writing " + fileName + " failed: " + e);
            saved = false;
        }
        if (saved && !copy) {
            this.fileName = fileName;
            param.dirty = false;
        }
        return saved;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The folder of the label file, with a separator at the end; null for a label without file.
     */
    public String getFilePath() {
        String folder = FileUtils.getParent(fileName);
        return folder == null ? null : FileUtils.appendSeparator(folder);
    }

    public ImageSource getImageSource() {
        String folder = getFilePath();
        return folder == null ? null : new ImageSource(folder + FileUtils.getBaseName(fileName) + ".images");
    }

    /**
     * Whether the label shows pictures: any control (deep), or one of its own controls.
     */
    public boolean hasImages(boolean deep) {
        if (deep) {
            return containsFlag(FLAG_IMAGE);
        }
        for (Object child : children) {
            if (child instanceof ImageControl && ((ImageControl) child).containsFlag(FLAG_IMAGE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the label can be drawn: it has a size.
     */
    public boolean isValid() {
        return getLabelWidth() > 0 && getLabelHeight() > 0;
    }

    /**
     * The label is always written, even without settings of its own.
     */
    @Override
    public boolean hasContent() {
        return true;
    }

    /**
     * Besides the settings and the "Objects" list, a control's element right in the label's
     * element is a control of the label.
     */
    @Override
    public void readXml(DzTagObject tagObject) throws XmlPullParserException {
        if (!tagObject.isAttribute()) {
            Object child = createChild(tagObject, getContext());
            if (child != null) {
                addChild(child);
                return;
            }
        }
        super.readXml(tagObject);
    }

    /**
     * A control written with its content as the element's own text ({@code <Text ...>2.5</Text>})
     * gets that content.
     */
    @Override
    protected Object createChild(DzTagObject tagObject, XmlStore.XmlContext ctx) throws XmlPullParserException {
        Object child = super.createChild(tagObject, ctx);
        if (child instanceof ContentControl && !((ContentControl) child).hasValue(ContentControl.CONTENT)
                && !StringUtils.isBlank(tagObject.value)) {
            ((ContentControl) child).setText(tagObject.value.trim());
        }
        return child;
    }

    /* 标签属性 */

    public String getTemplateId() {
        return getStringValue(TEMPLATE_ID);
    }

    public String getLabelName() {
        return getStringValue(LABEL_NAME);
    }

    public boolean setLabelName(String value) {
        return setStringValue(LABEL_NAME, value);
    }

    public String getInternationalName() {
        return getStringValue(INTERNATIONAL_NAME);
    }

    public float getLabelWidth() {
        return getFloat(LABEL_WIDTH);
    }

    public float getLabelHeight() {
        return getFloat(LABEL_HEIGHT);
    }

    public DzBitmap.Direction getOrientation() {
        return getEnumValue(DzBitmap.Direction.values(), ORIENTATION);
    }

    public GapType getGapType() {
        return getEnumValue(GapType.values(), GAP_TYPE);
    }

    public float getGapLength() {
        return getFloat(GAP_LENGTH);
    }

    public int getPrintDensity() {
        return getIntValue(PRINT_DENSITY);
    }

    public boolean setPrintDensity(int value) {
        return setIntegerValue(PRINT_DENSITY, value);
    }

    public int getPrintSpeed() {
        return getIntValue(PRINT_SPEED);
    }

    public boolean setPrintSpeed(int value) {
        return setIntegerValue(PRINT_SPEED, value);
    }

    public float getHorizontalOffset() {
        return getFloat(HORIZONTAL_OFFSET);
    }

    public boolean setHorizontalOffset(float value) {
        return setFloatValue(HORIZONTAL_OFFSET, value);
    }

    public float getVerticalOffset() {
        return getFloat(VERTICAL_OFFSET);
    }

    public boolean setVerticalOffset(float value) {
        return setFloatValue(VERTICAL_OFFSET, value);
    }

    public PrintDirection getPrintDirection() {
        return getEnumValue(PrintDirection.values(), PRINT_DIRECTION);
    }

    public boolean isAntiColor() {
        return getBoolean(ANTI_COLOR);
    }

    public boolean isHorizontalFlip() {
        return getBoolean(HORIZONTAL_FLIP);
    }

    public String getDataFile() {
        return getStringValue(DATA_FILE);
    }

    public LabelType getLabelType() {
        if (!StringUtils.isEmpty(getDataFile())) {
            return LabelType.Data;
        }
        return hasVariableContent(true) ? LabelType.Variable : LabelType.Fixed;
    }

    /* 内容 */

    /**
     * The fields (controls with a field name) of the label, its groups' included.
     */
    public List<ContentControl> getFields() {
        ArrayList<ContentControl> fields = new ArrayList<>();
        collectFields(this, fields);
        return fields;
    }

    protected static void collectFields(GroupControl group, List<ContentControl> fields) {
        for (Object child : group) {
            if (child instanceof GroupControl) {
                collectFields((GroupControl) child, fields);
            } else if (child instanceof ContentControl && ((ContentControl) child).isField()) {
                fields.add((ContentControl) child);
            }
        }
    }

    /**
     * Fills every field named field with value (null: empty). Returns whether the label has such
     * a field.
     */
    public boolean setContent(String field, String value) {
        boolean found = false;
        for (ContentControl control : getFields()) {
            if (StringUtils.isEqual(control.getDataColumn(), field)) {
                control.fill(value == null ? "" : value);
                found = true;
            }
        }
        if (found) {
            invalidate();
        }
        return found;
    }

    /**
     * Fills the fields named in values.
     */
    public void fillContent(Map<String, String> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            setContent(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Empties every field, so a field the caller does not fill next prints nothing.
     */
    public void clearContents() {
        for (ContentControl control : getFields()) {
            control.fill("");
        }
        invalidate();
    }

    /**
     * Undoes all filling and goes back to the first page: the fields show the template's own
     * content again (or in template mode their names).
     */
    public void resetContent() {
        param.pageIndex = 0;
        for (ContentControl control : getFields()) {
            control.fill(null);
        }
        invalidate();
    }

    /**
     * Whether the contents change from copy to copy: time that shows seconds (deep) or any date
     * and time (not deep), serial numbers, pages of a data file. Such a label is drawn anew for
     * every copy.
     */
    public boolean hasVariableContent(boolean deep) {
        return needsRefresh(deep) || containsFlag(FLAG_SERIAL) || getPage() != null;
    }

    /**
     * The pages of the label's data file; null when it has none.
     */
    public PageSource getPage() {
        if (!pageSourceLoaded) {
            pageSourceLoaded = true;
            String dataFile = getDataFile();
            if (!StringUtils.isEmpty(dataFile)) {
                String path = new File(dataFile).isAbsolute() || getFilePath() == null ? dataFile : getFilePath() + dataFile;
                pageSource = PageSource.load(path);
            }
        }
        return pageSource;
    }

    /**
     * Goes to page index (from 0): serial numbers count on, and with a data file the fields take
     * that page's values.
     */
    public void setPageIndex(int index) {
        param.pageIndex = Math.max(0, index);
        PageSource pages = getPage();
        if (pages != null) {
            fillContent(pages.getPage(param.pageIndex));
        }
        invalidate();
    }

    /**
     * The control on top of the others (drawn last); null for a label without controls.
     */
    public BaseControl getTopControl() {
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.get(i);
            if (child instanceof BaseControl && ((BaseControl) child).getVisibility() == Visibility.Visible) {
                return (BaseControl) child;
            }
        }
        return null;
    }

    /* 绘制 */

    /**
     * A new bitmap of the label at the printer dpi. For printing (print true) only printable
     * controls are drawn and the page is turned by the label's orientation and mirrored when
     * asked, as the printer takes it; otherwise it is the label as designed. Date and time fields
     * show the current time.
     */
    public Bitmap toBitmap(boolean print) {
        Bitmap bitmap = renderBitmap(print ? DrawResult.Print : DrawResult.Preview);
        if (!print) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (isHorizontalFlip()) {
            matrix.postScale(-1, 1);
        }
        switch (getOrientation()) {
            case Left90:
                matrix.postRotate(-90);
                break;
            case Right90:
                matrix.postRotate(90);
                break;
            default:
                break;
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (turned != bitmap) {
            bitmap.recycle();
        }
        return turned;
    }

    /**
     * A new bitmap of the label as designed (not turned), white, at the printer dpi. Date and
     * time fields show the current time.
     */
    public Bitmap renderBitmap(DrawResult result) {
        if (needsRefresh(false)) {
            refreshTime(new Date(), true, true);
        }
        int width = Math.max(1, Math.round(param.mmToPixels(getLabelWidth())));
        int height = Math.max(1, Math.round(param.mmToPixels(getLabelHeight())));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas, result);
        return bitmap;
    }

    /**
     * Draws the label's controls and then the marks above them onto canvas (printer pixels, the
     * label's top left corner at the origin).
     */
    public void draw(Canvas canvas, DrawResult result) {
        drawOn(canvas, result);
        drawForegroundOn(canvas, result);
    }
}
