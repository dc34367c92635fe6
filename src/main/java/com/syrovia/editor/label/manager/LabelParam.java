/*
 * Holds the label, printer and editor settings of a label document as typed properties on a
 * PropertyObject, each keyed by one of the static PropertyInfo fields, and converts lengths
 * between millimetres, printer pixels and zoomed screen units. An instance may have a parent: the
 * constructor copies the parent's values once, syncWithParent copies again and subscribes, and
 * onPropertyChanged then mirrors each later parent change by reading the changed property back
 * from the parent. Printer DPI, density and zoom are also cached in float fields for the
 * conversion helpers, and pixelScale is recomputed whenever one of the three changes through its
 * setter. The static defaultParam has no parent and is the parent given to instances built with
 * the one-argument constructor.
 */
package com.syrovia.editor.label.manager;

import app.editor.NodeVisitor;
import app.editor.PropertyChangeListener;
import app.editor.PropertyInfo;
import app.editor.PropertyObject;
import app.editor.ValueConverter;
import app.editor.XmlStore;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import resources.ColorResourceIds;
import app.resources.StringResourceIds;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.ResourceUtils;

import labelview.Editor;
import labelview.PreviewListener;
import labelview.Renderer;

/**
 * 打印机、标签设备相关参数管理
 */
public class LabelParam extends PropertyObject implements XmlStore.XmlContext, PropertyChangeListener {
    public final String labelViewParamFile = "LabelView_Param.env";
    public final String defaultParamFile = "Default_Param.env";
    public final String printSettingParamFile = "Print_Setting_Param.env";
    /**
     * These flags are plain statics shared by every instance and sit outside the property system,
     * so copyFromParent and onPropertyChanged never touch them.
     */
    public static boolean batchPrinting = false;
    public static boolean previewing = false;
    public static boolean firstLaunch = true;

    /**
     * Also global statics outside the property system; no method of this class reads or writes
     * them.
     */
    public static boolean editingLocked = false;
    public static boolean showRulers = true;

    /**
     * The default DPI comes from the common config, with 203 passed as the fallback; the value is
     * mirrored in printerDpiValue, so change it only through setPrinterDpi to keep that cache and
     * pixelScale current.
     */
    public static final PropertyInfo printerDpiKey = new PropertyInfo(LabelParam.class, "PrinterDPI", DzConfig.getFloat(StringResourceIds.DzCommon_printer_default_dpi, 203.0F), 65);
    public static final PropertyInfo densityKey = new PropertyInfo(LabelParam.class, "Density", 3.0, 65);
    public static final PropertyInfo zoomRateKey = new PropertyInfo(LabelParam.class, "ZoomRate", 1.0, 65);

    public static final PropertyInfo displayDataColumnNameKey = new PropertyInfo(LabelParam.class, "displayDataColumnName", false, 65);
    public static final PropertyInfo dataColumnNameHighlightKey = new PropertyInfo(LabelParam.class, "dataColumnNameHighlight", false, 65);
    /**
     * Colour keys are stored through intArrayConverter, which is why the colour getters read an
     * int array and take its first element.
     */
    public static final PropertyInfo dataColumnNameHighlightColorKey = new PropertyInfo(LabelParam.class, "dataColumnNameHighlightColor", ResourceUtils.getColor(ColorResourceIds.iOS_positiveButtonColor), 65, ValueConverter.intArrayConverter);
    public static final PropertyInfo modifierBorderColorKey = new PropertyInfo(LabelParam.class, "modifierBorderColor", ResourceUtils.getColor(ColorResourceIds.iOS_positiveButtonColor), 65, ValueConverter.intArrayConverter);
    public static final PropertyInfo tableCellSelectedColorKey = new PropertyInfo(LabelParam.class, "tableCellSelectedColor", ResourceUtils.getColor(ColorResourceIds.cell_background_selected), 65, ValueConverter.intArrayConverter);
    public static final PropertyInfo pictureAdsorptionKey = new PropertyInfo(LabelParam.class, "pictureAdsorption", true, 65);

    public static final PropertyInfo supportGridKey = new PropertyInfo(LabelParam.class, "supportGrid", false, 65);
    public static final PropertyInfo gridSizeKey = new PropertyInfo(LabelParam.class, "gridSize", 1, 65);
    public static final PropertyInfo gridColorKey = new PropertyInfo(LabelParam.class, "gridColor", ResourceUtils.getColor(ColorResourceIds.DZ_SYSTEM_LINE_COLOR), 65, ValueConverter.intArrayConverter);

    public static final PropertyInfo labelWidthKey = new PropertyInfo(LabelParam.class, "labelWidth;width", 40.0, 65);
    public static final PropertyInfo labelHeightKey = new PropertyInfo(LabelParam.class, "labelHeight;height", 30.0, 65);
    public static final PropertyInfo printOrientationKey = new PropertyInfo(LabelParam.class, "printOrientation;orientation;direction", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 65);
    public static final PropertyInfo gapTypeKey = new PropertyInfo(LabelParam.class, "gapType", LabelControl.GapType.values(), LabelControl.GapType.Gap, 65);

    public static final PropertyInfo backgroundFromAlbumKey = new PropertyInfo(LabelParam.class, "backgroundFromAlbum", true, 65); // 从相册中选择背景
    public static final PropertyInfo imageFromAlbumKey = new PropertyInfo(LabelParam.class, "imageFromAlbum", true, 65);

    public static final PropertyInfo autoFontNameKey = new PropertyInfo(LabelParam.class, "autoFontName", true, 65);
    public static final PropertyInfo fontNameKey = new PropertyInfo(LabelParam.class, "fontName", "HarmonyOS Sans", 65);
    public static final PropertyInfo autoFontHeightKey = new PropertyInfo(LabelParam.class, "autoFontHeight", true, 65);
    /**
     * The default font height is 7 points converted to millimetres by FontSizes.ptToMmValue.
     */
    public static final PropertyInfo fontHeightKey = new PropertyInfo(LabelParam.class, "fontHeight", FontSizes.ptToMmValue(7.0), 65);
    public static final PropertyInfo autoReturnKey = new PropertyInfo(LabelParam.class, "autoReturn", FontControl.AutoReturnMode.values(), FontControl.AutoReturnMode.Word, 65);
    public static final PropertyInfo autoHeightKey = new PropertyInfo(LabelParam.class, "autoHeight", true, 65);

    public static final PropertyInfo dateFormatKey = new PropertyInfo(LabelParam.class, "dateFormat", "yyyy-MM-dd", 65);
    public static final PropertyInfo timeFormatKey = new PropertyInfo(LabelParam.class, "timeFormat", "HH:mm:ss", 65);

    /**
     * AUTO may be stored under this key, but getBarcodeType never returns it.
     */
    public static final PropertyInfo barcodeTypeKey = new PropertyInfo(LabelParam.class, "type;barcodeType", BarcodeControl.BarcodeType.values(), BarcodeControl.BarcodeType.CODE128, 65);
    public static final PropertyInfo eccLevelKey = new PropertyInfo(LabelParam.class, "eccLevel", QRCodeControl.EccLevel.values(), QRCodeControl.EccLevel.Low, 65);
    public static final PropertyInfo zoneSizeKey = new PropertyInfo(LabelParam.class, "zoneSize", QRCodeControl.ZoneSize.values(), QRCodeControl.ZoneSize.None, 65);
    public static final PropertyInfo tileKey = new PropertyInfo(LabelParam.class, "tile;imageTile", false, 65);
    public static final PropertyInfo colorModeKey = new PropertyInfo(LabelParam.class, "colorMode", ImageControl.ColorMode.values(), ImageControl.ColorMode.HalfTone, 65);
    public static final PropertyInfo thresholdKey = new PropertyInfo(LabelParam.class, "threshold", 128, 65);
    public static final PropertyInfo borderScaleKey = new PropertyInfo(LabelParam.class, "borderScale", 0, 65);

    public static final PropertyInfo recordPrintHistoryKey = new PropertyInfo(LabelParam.class, "recordPrintHistory", true, 65); // 是否记录打印历史
    public static final PropertyInfo automaticPrintPageKey = new PropertyInfo(LabelParam.class, "automaticPrintPage", true, 65);
    public static final PropertyInfo returnPreviousPrintedKey = new PropertyInfo(LabelParam.class, "returnPreviousPrinted", false, 65);

    public static final PropertyInfo shownLockIconKey = new PropertyInfo(LabelParam.class, "shownLockIcon", true, 65); // 是否显示编辑锁

    public static String defaultText = "";

    /**
     * Shared selection manager for instances built without selection support. It must be declared
     * before defaultParam, because static fields initialise in textual order and the defaultParam
     * constructor below reads this field.
     */
    protected static final SelectionManager noSelectionManager = new SelectionManager(SelectionManager.SelectionMode.None);
    /**
     * Root parameter object with no parent, created after every key above so that its constructor
     * can resolve them; it is the parent of instances made with the one-argument constructor.
     */
    public static final LabelParam defaultParam = new LabelParam(false, null);

    /**
     * Fixed at construction to a private Single-mode manager or to the shared noSelectionManager,
     * so instances without selection support all share one object.
     */
    protected final SelectionManager selectionManager;
    protected LabelParam parentParam;

    /**
     * Cached copies of the DPI, density and zoom properties that the conversion helpers read
     * directly; setPrinterDpi, setDensity and setZoomRate update them together with pixelScale.
     */
    protected float printerDpiValue;
    protected float densityValue;
    protected float zoomValue;
    /**
     * Equals density * 25.4 / dpi / zoom and is recomputed by updatePixelScale.
     */
    protected float pixelScale;

    protected Editor editor;
    protected Renderer renderer;
    public int pageIndex;
    public boolean dirty; // 文档是否被编辑过

    public int defaultColor = Color.BLACK;
    public int defaultIndex = -1;

    /**
     * Passes defaultParam as the parent, so the new object starts with the default object's
     * current values but is not subscribed to its later changes.
     */
    public LabelParam(boolean useSelectionManager) {
        this(useSelectionManager, defaultParam);
    }

    /**
     * Seeds the three cached floats from their keys before any copying, because the setters
     * compare against these caches and skip the write when the parent's value nearly equals them.
     * With a null parent nothing is copied and no setter runs, so the closing updatePixelScale is
     * what gives pixelScale its first value.
     */
    public LabelParam(boolean useSelectionManager, LabelParam param) {
        printerDpiValue = printerDpiKey.resolveFloat(null);
        densityValue = densityKey.resolveFloat(null);
        zoomValue = zoomRateKey.resolveFloat(null);
        selectionManager = useSelectionManager ? new SelectionManager(SelectionManager.SelectionMode.Single) : noSelectionManager;
        parentParam = param;
        if (param != null) {
            copyFromParent();
        }
        updatePixelScale();
    }

    /**
     * The boolean, string and number accessors below wrap PropertyObject's typed access under the
     * matching static key; the setters return whatever the underlying write reports.
     */
    public boolean setImageFromAlbum(boolean value) {
        return setBoolean(imageFromAlbumKey, value);
    }

    public boolean isImageFromAlbum() {
        return getBoolean(imageFromAlbumKey);
    }

    public boolean setBackgroundFromAlbum(boolean value) {
        return setBoolean(backgroundFromAlbumKey, value);
    }

    public boolean isBackgroundFromAlbum() {
        return getBoolean(backgroundFromAlbumKey);
    }

    public boolean setDisplayDataColumnName(boolean value) {
        return setBoolean(displayDataColumnNameKey, value);
    }

    public boolean isDisplayDataColumnName() {
        return getBoolean(displayDataColumnNameKey);
    }

    public boolean setRecordPrintHistory(boolean value) {
        return setBoolean(recordPrintHistoryKey, value);
    }

    public boolean isRecordPrintHistory() {
        return getBoolean(recordPrintHistoryKey);
    }

    public boolean setAutomaticPrintPage(boolean value) {
        return setBoolean(automaticPrintPageKey, value);
    }

    public boolean isAutomaticPrintPage() {
        return getBoolean(automaticPrintPageKey);
    }

    public boolean setReturnPreviousPrinted(boolean value) {
        return setBoolean(returnPreviousPrintedKey, value);
    }

    public boolean isReturnPreviousPrinted() {
        return getBoolean(returnPreviousPrintedKey);
    }

    public boolean setShownLockIcon(boolean value) {
        return setBoolean(shownLockIconKey, value);
    }

    public boolean isShownLockIcon() {
        return getBoolean(shownLockIconKey);
    }

    /**
     * Enum getters hand getEnumValue the full list of constants along with the key.
     */
    public boolean setColorMode(ImageControl.ColorMode value) {
        return setPropertyValue(colorModeKey, value);
    }

    public ImageControl.ColorMode getColorMode() {
        return getEnumValue(ImageControl.ColorMode.values(), colorModeKey);
    }

    public boolean setBorderScale(float value) {
        return setFloatValue(borderScaleKey, value);
    }

    public float getBorderScale() {
        return getFloat(borderScaleKey);
    }

    /**
     * Returns false without writing the property when the new value nearly equals the cached one.
     * Otherwise the cache and pixelScale change before the property is written, so conversions
     * already use the new DPI. At density 3 and zoom 1, going from 203 to 300 DPI moves pixelScale
     * from about 0.375 to 0.254.
     */
    public boolean setPrinterDpi(float value) {
        if (EditorLength.nearlyEquals(printerDpiValue, value)) {
            return false;
        }
        printerDpiValue = value;
        updatePixelScale();
        return setFloatValue(printerDpiKey, value);
    }

    public float getPrinterDpi() {
        return printerDpiValue;
    }

    /**
     * Same pattern as setPrinterDpi: skip on near-equality, then update the cache, then
     * pixelScale, then the property. Raising density from 3 to 6 doubles pixelScale.
     */
    public boolean setDensity(float value) {
        if (EditorLength.nearlyEquals(densityValue, value)) {
            return false;
        }
        densityValue = value;
        updatePixelScale();
        return setFloatValue(densityKey, value);
    }

    public float getDensity() {
        return densityValue;
    }

    /**
     * Zoom follows the same pattern but is kept per instance: neither copyFromParent nor
     * onPropertyChanged copies it from the parent.
     */
    public boolean setZoomRate(float value) {
        if (EditorLength.nearlyEquals(zoomValue, value)) {
            return false;
        }
        zoomValue = value;
        updatePixelScale();
        return setFloatValue(zoomRateKey, value);
    }

    public float getZoomRate() {
        return zoomValue;
    }

    public boolean setPrintOrientation(DzBitmap.Direction value) {
        return setPropertyValue(printOrientationKey, value);
    }

    public DzBitmap.Direction getPrintOrientation() {
        return getEnumValue(DzBitmap.Direction.values(), printOrientationKey);
    }

    public boolean setGapType(LabelControl.GapType value) {
        return setPropertyValue(gapTypeKey, value);
    }

    public LabelControl.GapType getGapType() {
        return getEnumValue(LabelControl.GapType.values(), gapTypeKey);
    }

    public boolean setLabelWidth(float value) {
        return setFloatValue(labelWidthKey, value);
    }

    public float getLabelWidth() {
        return getFloat(labelWidthKey);
    }

    public boolean setLabelHeight(float value) {
        return setFloatValue(labelHeightKey, value);
    }

    public float getLabelHeight() {
        return getFloat(labelHeightKey);
    }

    public boolean setFontName(String fontName) {
        return setStringValue(fontNameKey, fontName);
    }

    public String getFontName() {
        return getStringValue(fontNameKey);
    }

    public boolean setAutoFontHeight(boolean value) {
        return setBoolean(autoFontHeightKey, value);
    }

    public boolean isAutoFontHeight() {
        return getBoolean(autoFontHeightKey);
    }

    public boolean setFontHeight(float value) {
        return setFloatValue(fontHeightKey, value);
    }

    public float getFontHeight() {
        return getFloat(fontHeightKey);
    }

    public boolean setAutoReturn(FontControl.AutoReturnMode value) {
        return setPropertyValue(autoReturnKey, value);
    }

    public FontControl.AutoReturnMode getAutoReturn() {
        return getEnumValue(FontControl.AutoReturnMode.values(), autoReturnKey);
    }

    public boolean setAutoHeight(boolean value) {
        return setBoolean(autoHeightKey, value);
    }

    public boolean isAutoHeight() {
        return getBoolean(autoHeightKey);
    }

    public boolean setAutoFontName(boolean value) {
        return setBoolean(autoFontNameKey, value);
    }

    public boolean isAutoFontName() {
        return getBoolean(autoFontNameKey);
    }

    public boolean setDateFormat(String value) {
        return setStringValue(dateFormatKey, value);
    }

    public String getDateFormat() {
        return getStringValue(dateFormatKey);
    }

    public boolean setBarcodeType(BarcodeControl.BarcodeType value) {
        return setPropertyValue(barcodeTypeKey, value);
    }

    /**
     * A missing value or AUTO is reported as CODE128, so callers and copyFromParent always get a
     * concrete type and a child never receives AUTO from its parent.
     */
    public BarcodeControl.BarcodeType getBarcodeType() {
        BarcodeControl.BarcodeType value = getEnumValue(BarcodeControl.BarcodeType.values(), barcodeTypeKey);
        return (value == null || value == BarcodeControl.BarcodeType.AUTO) ? BarcodeControl.BarcodeType.CODE128 : value;
    }

    public boolean setZoneSize(QRCodeControl.ZoneSize value) {
        return setPropertyValue(zoneSizeKey, value);
    }

    public QRCodeControl.ZoneSize getZoneSize() {
        return getEnumValue(QRCodeControl.ZoneSize.values(), zoneSizeKey);
    }

    public boolean setEccLevel(QRCodeControl.EccLevel eccLevel) {
        return setPropertyValue(eccLevelKey, eccLevel);
    }

    public QRCodeControl.EccLevel getEccLevel() {
        return getEnumValue(QRCodeControl.EccLevel.values(), eccLevelKey);
    }

    public boolean setTimeFormat(String value) {
        return setStringValue(timeFormatKey, value);
    }

    public String getTimeFormat() {
        return getStringValue(timeFormatKey);
    }

    public boolean setPictureAdsorption(boolean value) {
        return setBoolean(pictureAdsorptionKey, value);
    }

    public boolean isPictureAdsorption() {
        return getBoolean(pictureAdsorptionKey);
    }

    public boolean setTile(boolean value) {
        return setBoolean(tileKey, value);
    }

    public boolean isTile() {
        return getBoolean(tileKey);
    }

    public boolean setThreshold(int value) {
        return setIntegerValue(thresholdKey, value);
    }

    public int getThreshold() {
        return getIntValue(thresholdKey);
    }

    public boolean setDataColumnNameHighlight(boolean value) {
        return setBoolean(dataColumnNameHighlightKey, value);
    }

    public boolean isDataColumnNameHighlight() {
        return getBoolean(dataColumnNameHighlightKey);
    }

    public boolean setDataColumnNameHighlightColor(int value) {
        return setIntValue(dataColumnNameHighlightColorKey, value);
    }

    public int getDataColumnNameHighlightColor() {
        // The first element of the stored array is the colour; a missing or empty array yields
        // black. The other colour getters below follow the same rule.
        int[] array = getIntArray(dataColumnNameHighlightColorKey);
        return array != null && array.length > 0 ? array[0] : Color.BLACK;
    }

    public boolean setModifierBorderColor(int value) {
        return setIntValue(modifierBorderColorKey, value);
    }

    public int getModifierBorderColor() {
        int[] array = getIntArray(modifierBorderColorKey);
        return array != null && array.length > 0 ? array[0] : Color.BLACK;
    }

    public boolean setTableCellSelectedColor(int value) {
        return setIntValue(tableCellSelectedColorKey, value);
    }

    public int getTableCellSelectedColor() {
        int[] array = getIntArray(tableCellSelectedColorKey);
        return array != null && array.length > 0 ? array[0] : Color.BLACK;
    }

    public boolean setSupportGrid(boolean value) {
        return setBoolean(supportGridKey, value);
    }

    public boolean isSupportGrid() {
        return getBoolean(supportGridKey);
    }

    public boolean setGridSize(float value) {
        return setFloatValue(gridSizeKey, value);
    }

    /**
     * Reads the shared defaultParam, not this instance, so a per-document grid setting has no
     * effect here; when the default has the grid switched off the result is 0.5 whatever gridSize
     * holds.
     */
    public float getEffectiveGridSize() {
        return LabelParam.defaultParam.isSupportGrid() ? LabelParam.defaultParam.getGridSize() : 0.5F;
    }

    public float getGridSize() {
        return getFloat(gridSizeKey);
    }

    public boolean setGridColor(int value) {
        return setIntValue(gridColorKey, value);
    }

    public int getGridColor() {
        int[] array = getIntArray(gridColorKey);
        return array != null && array.length > 0 ? array[0] : Color.BLACK;
    }

    protected void updatePixelScale() {
        // With density 3, 203 DPI and zoom 1 this is 3 * 25.4 / 203, about 0.375. A DPI or zoom of
        // 0 makes the float division give infinity, which then spreads through applyPixelScale.
        pixelScale = (float) (densityValue * 25.4D / printerDpiValue / zoomValue);
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /**
     * Millimetres to printer pixels as mm * dpi / 25.4, without zoom; at 203 DPI, 10 mm gives
     * about 79.9 pixels.
     */
    public float mmToPixelsDouble(double mm) {
        return (float) (mm * printerDpiValue / 25.4D);
    }

    /**
     * Same formula for float input; intMmToPixels below repeats it for int input.
     */
    public float mmToPixels(float mm) {
        return (float) (mm * printerDpiValue / 25.4D);
    }

    public float intMmToPixels(int mm) {
        return (float) (mm * printerDpiValue / 25.4D);
    }

    /**
     * Converts each edge on its own and returns a new RectF, leaving the argument unchanged; a 10
     * by 10 mm square at 203 DPI becomes about 79.9 pixels on a side.
     */
    public RectF mmRectToPixels(RectF renctf) {
        return new RectF(mmToPixels(renctf.left), mmToPixels(renctf.top), mmToPixels(renctf.right), mmToPixels(renctf.bottom));
    }

    /**
     * Inverse of mmToPixels: about 79.9 pixels at 203 DPI gives back 10 mm.
     */
    public float floatPixelsToMm(float pixels) {
        return (float) (pixels * 25.4D / printerDpiValue);
    }

    public float intPixelsToMm(int pixels) {
        return (float) (pixels * 25.4D / printerDpiValue);
    }

    /**
     * Multiplies by density and divides by zoom, with no DPI involved; 10 at density 3 and zoom 1
     * gives 30, and at zoom 2 gives 15.
     */
    public float scaleToDensity(float mm) {
        return mm * densityValue / zoomValue;
    }

    /**
     * Multiplies by the cached pixelScale, so at density 3, 203 DPI and zoom 1, 100 pixels become
     * about 37.5.
     */
    public float applyPixelScale(float pixels) {
        return pixels * pixelScale;
    }

    /**
     * Printer pixels multiplied by zoom: 10 mm at 203 DPI and zoom 2 is about 159.8 screen units.
     */
    public float mmToScreen(float mm) {
        return mmToPixels(mm) * zoomValue;
    }

    /**
     * Double-input variant of mmToScreen, built on mmToPixelsDouble.
     */
    public float mmToZoomedPixels(double mm) {
        return mmToPixelsDouble(mm) * zoomValue;
    }

    /**
     * Undoes mmToScreen by dividing by zoom first and then converting pixels to millimetres; about
     * 159.8 at zoom 2 and 203 DPI gives back 10 mm.
     */
    public float screenToMm(float screen) {
        return floatPixelsToMm(screen / zoomValue);
    }

    /**
     * Both point helpers return a new PointF and convert x and y independently with the same
     * scale.
     */
    public PointF mmPointToScreen(PointF point) {
        return new PointF(mmToScreen(point.x), mmToScreen(point.y));
    }

    public PointF screenPointToMm(PointF point) {
        return new PointF(screenToMm(point.x), screenToMm(point.y));
    }

    /**
     * Pushes each listed parent value through this object's own setters, so DPI and density also
     * refresh their caches and pixelScale. Zoom is not in the list. Any Throwable is caught and
     * printed, so a failure part way through keeps the values set before it and leaves the rest
     * unchanged.
     */
    public void copyFromParent() {
        if (parentParam == null) {
            return;
        }
        try {
            setPrinterDpi(parentParam.getPrinterDpi());
            setDensity(parentParam.getDensity());
            setDisplayDataColumnName(parentParam.isDisplayDataColumnName());
            setDataColumnNameHighlight(parentParam.isDataColumnNameHighlight());
            setDataColumnNameHighlightColor(parentParam.getDataColumnNameHighlightColor());
            setPictureAdsorption(parentParam.isPictureAdsorption());
            setSupportGrid(parentParam.isSupportGrid());
            setGridSize(parentParam.getGridSize());
            setGridColor(parentParam.getGridColor());
            setModifierBorderColor(parentParam.getModifierBorderColor());
            setTableCellSelectedColor(parentParam.getTableCellSelectedColor());
            setLabelWidth(parentParam.getLabelWidth());
            setLabelHeight(parentParam.getLabelHeight());
            setPrintOrientation(parentParam.getPrintOrientation());
            setGapType(parentParam.getGapType());
            setBackgroundFromAlbum(parentParam.isBackgroundFromAlbum());
            setImageFromAlbum(parentParam.isImageFromAlbum());
            setAutoFontName(parentParam.isAutoFontName());
            setFontName(parentParam.getFontName());
            setAutoFontHeight(parentParam.isAutoFontHeight());
            setFontHeight(parentParam.getFontHeight());
            setAutoReturn(parentParam.getAutoReturn());
            setAutoHeight(parentParam.isAutoHeight());
            setDateFormat(parentParam.getDateFormat());
            setTimeFormat(parentParam.getTimeFormat());
            setBarcodeType(parentParam.getBarcodeType());
            setEccLevel(parentParam.getEccLevel());
            setZoneSize(parentParam.getZoneSize());
            setTile(parentParam.isTile());
            setColorMode(parentParam.getColorMode());
            setThreshold(parentParam.getThreshold());
            setBorderScale(parentParam.getBorderScale());
            setRecordPrintHistory(parentParam.isRecordPrintHistory());
            setAutomaticPrintPage(parentParam.isAutomaticPrintPage());
            setReturnPreviousPrinted(parentParam.isReturnPreviousPrinted());
            setShownLockIcon(parentParam.isShownLockIcon());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only removes this object from the parent's change listeners, which ends the mirroring begun
     * by syncWithParent; values already copied stay as they are.
     */
    public void notifyParent() {
        PropertyObject parent = parentParam;
        if (parent != null) {
            parent.removeChangeListener(this);
        }
    }

    /**
     * Copies before subscribing, so the object is current before change events start to arrive;
     * with no parent it does nothing.
     */
    public void syncWithParent() {
        if (parentParam != null) {
            copyFromParent();
            parentParam.addChangeListener(this);
        }
    }

    // 父参数的属性变化时，同步对应的属性
    @Override
    public void onPropertyChanged(NodeVisitor nodeVisitor) {
        // Matches the changed key by reference against the static keys and reads the current value
        // from the parent rather than from the visitor. Keys without a branch, such as
        // zoomRateKey, are ignored. parentParam is used without a null check; within this class,
        // registration happens only in syncWithParent, which checks for a parent first.
        PropertyInfo propertyInfo = nodeVisitor.property;
        if (propertyInfo == printerDpiKey) {
            setPrinterDpi(parentParam.getPrinterDpi());
        } else if (propertyInfo == densityKey) {
            setDensity(parentParam.getDensity());
        } else if (propertyInfo == displayDataColumnNameKey) {
            setDisplayDataColumnName(parentParam.isDisplayDataColumnName());
        } else if (propertyInfo == dataColumnNameHighlightKey) {
            setDataColumnNameHighlight(parentParam.isDataColumnNameHighlight());
        } else if (propertyInfo == dataColumnNameHighlightColorKey) {
            setDataColumnNameHighlightColor(parentParam.getDataColumnNameHighlightColor());
        } else if (propertyInfo == modifierBorderColorKey) {
            setModifierBorderColor(parentParam.getModifierBorderColor());
        } else if (propertyInfo == tableCellSelectedColorKey) {
            setTableCellSelectedColor(parentParam.getTableCellSelectedColor());
        } else if (propertyInfo == pictureAdsorptionKey) {
            setPictureAdsorption(parentParam.isPictureAdsorption());
        } else if (propertyInfo == supportGridKey) {
            setSupportGrid(parentParam.isSupportGrid());
        } else if (propertyInfo == gridSizeKey) {
            setGridSize(parentParam.getGridSize());
        } else if (propertyInfo == gridColorKey) {
            setGridColor(parentParam.getGridColor());
        } else if (propertyInfo == labelWidthKey) {
            setLabelWidth(parentParam.getLabelWidth());
        } else if (propertyInfo == labelHeightKey) {
            setLabelHeight(parentParam.getLabelHeight());
        } else if (propertyInfo == printOrientationKey) {
            setPrintOrientation(parentParam.getPrintOrientation());
        } else if (propertyInfo == gapTypeKey) {
            setGapType(parentParam.getGapType());
        } else if (propertyInfo == backgroundFromAlbumKey) {
            setBackgroundFromAlbum(parentParam.isBackgroundFromAlbum());
        } else if (propertyInfo == imageFromAlbumKey) {
            setImageFromAlbum(parentParam.isImageFromAlbum());
        } else if (propertyInfo == autoFontNameKey) {
            setAutoFontName(parentParam.isAutoFontName());
        } else if (propertyInfo == fontNameKey) {
            setFontName(parentParam.getFontName());
        } else if (propertyInfo == autoFontHeightKey) {
            setAutoFontHeight(parentParam.isAutoFontHeight());
        } else if (propertyInfo == fontHeightKey) {
            setFontHeight(parentParam.getFontHeight());
        } else if (propertyInfo == autoReturnKey) {
            setAutoReturn(parentParam.getAutoReturn());
        } else if (propertyInfo == autoHeightKey) {
            setAutoHeight(parentParam.isAutoHeight());
        } else if (propertyInfo == dateFormatKey) {
            setDateFormat(parentParam.getDateFormat());
        } else if (propertyInfo == timeFormatKey) {
            setTimeFormat(parentParam.getTimeFormat());
        } else if (propertyInfo == barcodeTypeKey) {
            setBarcodeType(parentParam.getBarcodeType());
        } else if (propertyInfo == eccLevelKey) {
            setEccLevel(parentParam.getEccLevel());
        } else if (propertyInfo == zoneSizeKey) {
            setZoneSize(parentParam.getZoneSize());
        } else if (propertyInfo == tileKey) {
            setTile(parentParam.isTile());
        } else if (propertyInfo == colorModeKey) {
            setColorMode(parentParam.getColorMode());
        } else if (propertyInfo == thresholdKey) {
            setThreshold(parentParam.getThreshold());
        } else if (propertyInfo == borderScaleKey) {
            setBorderScale(parentParam.getBorderScale());
        } else if (propertyInfo == recordPrintHistoryKey) {
            setRecordPrintHistory(parentParam.isRecordPrintHistory());
        } else if (propertyInfo == automaticPrintPageKey) {
            setAutomaticPrintPage(parentParam.isAutomaticPrintPage());
        } else if (propertyInfo == returnPreviousPrintedKey) {
            setReturnPreviousPrinted(parentParam.isReturnPreviousPrinted());
        } else if (propertyInfo == shownLockIconKey) {
            setShownLockIcon(parentParam.isShownLockIcon());
        }
    }

    /**
     * Ignores the listener it is given, and getPreviewListener always returns null here, so
     * callers must handle a missing listener.
     */
    public void setPreviewListener(PreviewListener previewListener) {
    }

    public PreviewListener getPreviewListener() {
        return null;
    }
}
