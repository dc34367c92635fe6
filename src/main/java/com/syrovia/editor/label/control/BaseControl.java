package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.ObservableList;
import app.editor.PropertyChangeListener;
import app.editor.PropertyInfo;
import app.editor.PropertyObject;
import app.editor.XmlStore;
import labelview.Renderer;
import layout.BoundsInfo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 标签上的一个控件（文本、条码、二维码、图片、控件组）
 * <p>
 * Position and size are in millimetres, the position from the top left corner of the control's
 * group (for the label's own controls: of the label). Settings are properties (PropertyObject),
 * written to the label file as attributes of the control's element, or as child elements for
 * properties with {@link #PROPERTY_ELEMENT}. Drawing is in printer pixels at the dpi of the
 * control's LabelParam.
 */
public abstract class BaseControl extends PropertyObject implements XmlStore.XmlSerializable {

    public enum DrawResult {
        /** The page sent to the printer: only printable controls, no editing marks. */
        Print,
        /** The label as shown on screen, with the marks of the editor. */
        Preview,
        /** A picture of the label to share: everything visible, no editing marks. */
        Share
    }

    public enum Visibility {
        Visible, Hidden
    }

    public enum HorizontalAlignment {
        Left, Center, Right
    }

    public enum VerticalAlignment {
        Top, Center, Bottom
    }

    public enum HitTestPosition {
        /** The point is not on the control. */
        Outside,
        /** The point is on the control. */
        Inside
    }

    public static class HitTestInfo {
        public final HitTestPosition position;
        public final BaseControl control;

        public HitTestInfo(HitTestPosition position, BaseControl control) {
            this.position = position;
            this.control = control;
        }
    }

    /**
     * What one drawing pass hands to a control: the canvas (its origin on the control's top left
     * corner, in printer pixels), what is drawn for, and the state and flags its group passes on
     * to its children.
     */
    public static class DrawContext {
        public final Canvas canvas;
        public final DrawResult drawResult;
        public final int parentState;
        public final int parentFlags;

        public DrawContext(Canvas canvas, DrawResult drawResult, int parentState, int parentFlags) {
            this.canvas = canvas;
            this.drawResult = drawResult;
            this.parentState = parentState;
            this.parentFlags = parentFlags;
        }
    }

    /** Content flag (containsFlag): the control shows a picture. */
    public static final int FLAG_IMAGE = 1;
    /** Content flag: a serial number, counting on from page to page. */
    public static final int FLAG_SERIAL = 2;
    /** Content flag: content filled in from a named field. */
    public static final int FLAG_FIELD = 4;

    /** PropertyInfo flag: written as a child element of the control rather than as an attribute. */
    public static final int PROPERTY_ELEMENT = 0x10;
    /** PropertyInfo flags of an ordinary setting: editable (0x1000) and shown (4). */
    protected static final int SETTING = 0x1004;
    /** PropertyInfo flag of a setting written whether or not it has a value of its own. */
    protected static final int REQUIRED = 8;
    /** PropertyInfo flag of an enum written by name (not by number). */
    protected static final int BY_NAME = 0x800;

    public static final PropertyInfo NAME = new PropertyInfo(BaseControl.class, "name", "", SETTING);
    public static final PropertyInfo LEFT = new PropertyInfo(BaseControl.class, "x;left", 0.0, SETTING);
    public static final PropertyInfo TOP = new PropertyInfo(BaseControl.class, "y;top", 0.0, SETTING);
    public static final PropertyInfo WIDTH = new PropertyInfo(BaseControl.class, "width", 10.0, SETTING);
    public static final PropertyInfo HEIGHT = new PropertyInfo(BaseControl.class, "height", 5.0, SETTING);
    public static final PropertyInfo VISIBILITY = new PropertyInfo(BaseControl.class, "visibility", Visibility.values(), Visibility.Visible, SETTING | BY_NAME);
    /** Whether the control is printed (false: shown on screen only). */
    public static final PropertyInfo PRINTABLE = new PropertyInfo(BaseControl.class, "printable", true, SETTING);
    /**
     * Pseudo properties a group is told about when the layout of its children changed (LAYOUT) or
     * changed in different ways (LAYOUT_MIXED). Transient: never written.
     */
    public static final PropertyInfo LAYOUT = new PropertyInfo(BaseControl.class, "layout", (Object) null, 8192);
    public static final PropertyInfo LAYOUT_MIXED = new PropertyInfo(BaseControl.class, "layoutMixed", (Object) null, 8192);

    /** The group the control is in; null for the label itself. */
    public GroupControl parent;
    protected final LabelParam param;
    /** The layout change a group was told about last (LAYOUT, LAYOUT_MIXED or null). */
    protected PropertyInfo layoutProperty;
    protected int parentState;
    protected int parentFlags;
    protected boolean editable;
    /** True while the control is being read from a file: changes are not reported then. */
    protected boolean loading;
    /** True while a value is being taken over from the group (propagateProperty). */
    protected boolean propagating;
    /** The controls drawn above all others; kept by the label (the control without a group). */
    protected ObservableList floatingControls;

    public BaseControl(LabelParam param) {
        this.param = param;
    }

    /**
     * The settings the control was made with; as XML context the controls of a label file are
     * made with.
     */
    public XmlStore.XmlContext getContext() {
        return param;
    }

    public LabelParam getParam() {
        return param;
    }

    /* 位置与大小（毫米） */

    public float getLeft() {
        return getFloat(LEFT);
    }

    public boolean setLeft(float value) {
        return setFloatValue(LEFT, value);
    }

    public float getTop() {
        return getFloat(TOP);
    }

    public boolean setTop(float value) {
        return setFloatValue(TOP, value);
    }

    public float getWidth() {
        return getFloat(WIDTH);
    }

    public boolean setWidth(float value) {
        return setFloatValue(WIDTH, value);
    }

    public float getHeight() {
        return getFloat(HEIGHT);
    }

    public boolean setHeight(float value) {
        return setFloatValue(HEIGHT, value);
    }

    /**
     * The control's rectangle in millimetres from the label's top left corner.
     */
    public RectF getRect() {
        float left = getLeft();
        float top = getTop();
        for (GroupControl group = parent; group != null; group = group.parent) {
            left += group.getLeft();
            top += group.getTop();
        }
        return new RectF(left, top, left + getWidth(), top + getHeight());
    }

    /**
     * Millimetres in printer pixels.
     */
    protected float px(float mm) {
        return param.mmToPixels(mm);
    }

    /**
     * The label the control is on (the outermost group); null when it is on none.
     */
    public LabelControl getLabel() {
        BaseControl root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root instanceof LabelControl ? (LabelControl) root : null;
    }

    public String getName() {
        String name = getStringValue(NAME);
        return StringUtils.isEmpty(name) ? getDefaultName() : name;
    }

    /**
     * The name a control of this kind has when it was given none: the tag of its class.
     */
    public String getDefaultName() {
        ClassRegistry.ClassCreator creator = ClassRegistry.findCreator(getClass());
        return creator != null ? creator.tagName : getClass().getSimpleName();
    }

    public void addElement(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeElement(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    /* XML */

    /**
     * Whether the control is worth writing: it has a setting of its own.
     */
    @Override
    public boolean hasContent() {
        return !values.isEmpty();
    }

    /**
     * Whether the control shows anything now.
     */
    protected boolean hasVisibleContent() {
        return false;
    }

    /**
     * The properties written for the control: those it supports and has a value for, and the
     * required ones. Transient ones never.
     */
    @Override
    public Iterable<PropertyInfo> getProperties() {
        ArrayList<PropertyInfo> properties = new ArrayList<>();
        for (PropertyInfo property : ClassRegistry.getProperties(getClass())) {
            if (property.isTransient() || !isPropertySupported(property)) {
                continue;
            }
            if (values.containsKey(property.key) || property.isRequired()) {
                properties.add(property);
            }
        }
        return properties;
    }

    @Override
    public void loadAttributes(Iterable<DzTagObject> attributes) throws XmlPullParserException {
        for (DzTagObject tagObject : attributes) {
            readXml(tagObject);
        }
    }

    /**
     * Reads one attribute or child element: the property of that name gets its text. Names the
     * control has no property for are left out.
     */
    public void readXml(DzTagObject tagObject) throws XmlPullParserException {
        PropertyInfo property = ClassRegistry.findProperty(getClass(), tagObject.name);
        if (property == null || property.isTransient()) {
            ClassRegistry.log.debug(getClass().getSimpleName() + " has no property " + tagObject.name);
            return;
        }
        setPropertyValue(property, tagObject.value);
    }

    @Override
    public void writeBegin(XmlSerializer serializer, String tagName, Iterable<PropertyInfo> attributes) throws IOException {
        serializer.startTag(null, tagName);
        for (PropertyInfo property : attributes) {
            if (!property.hasFlag(PROPERTY_ELEMENT)) {
                serializer.attribute(null, property.name, StringUtils.toXmlText(property.resolveString(values.get(property.key))));
            }
        }
    }

    @Override
    public void writeBody(XmlSerializer serializer, String indent, Iterable<PropertyInfo> attributes) throws IOException {
        writeXml(serializer, indent);
    }

    @Override
    public void writeEnd(XmlSerializer serializer, String tagName, Iterable<PropertyInfo> attributes) throws IOException {
        serializer.endTag(null, tagName);
    }

    /**
     * Writes what goes inside the control's element: the properties written as elements.
     */
    protected void writeXml(XmlSerializer serializer, String indent) throws IOException {
        for (PropertyInfo property : getProperties()) {
            if (property.hasFlag(PROPERTY_ELEMENT)) {
                XmlStore.writeTextElement(serializer, property.name, property.resolveString(values.get(property.key)), indent);
            }
        }
    }

    /**
     * Set before the control is read from a file; changes are not reported while it is read.
     */
    @Override
    public void setParsed(boolean parsed) {
        loading = parsed;
    }

    /**
     * Set once the control has been read.
     */
    @Override
    public void setSerialized(boolean serialized) {
        if (serialized) {
            loading = false;
        }
    }

    /* 属性变化 */

    @Override
    protected void onValueChanged(PropertyInfo property, Object oldValue, Object newValue) {
        if (loading) {
            return;
        }
        onPropertyChanged(property, oldValue, newValue, propagating ? DzProvider.ChangedType.Propagated : DzProvider.ChangedType.Changed);
    }

    /**
     * A property of the control changed: its listeners are told, the label counts as edited and
     * the view showing it draws it again.
     */
    protected void onPropertyChanged(PropertyInfo propInfo, Object oldVal, Object newVal, DzProvider.ChangedType changedType) {
        super.onValueChanged(propInfo, oldVal, newVal);
        param.dirty = true;
        invalidate();
    }

    /**
     * Has the view showing the label draw it again.
     */
    protected void invalidate() {
        Renderer renderer = param.getRenderer();
        if (renderer != null) {
            renderer.invalidateLabel();
        }
    }

    /**
     * Takes the property's value over from the group, when the group has one and the control
     * has such a property.
     */
    protected void propagateProperty(PropertyInfo propInfo) {
        if (parent == null || !isPropertySupported(propInfo) || !parent.hasValue(propInfo)) {
            return;
        }
        propagating = true;
        try {
            setPropertyValue(propInfo, parent.getValue(propInfo));
        } finally {
            propagating = false;
        }
    }

    /**
     * Whether a control of this class has the property.
     */
    protected boolean isPropertySupported(PropertyInfo prop) {
        return ClassRegistry.findProperty(getClass(), prop.name) != null;
    }

    /* 状态 */

    public Visibility getVisibility() {
        return getEnumValue(Visibility.values(), VISIBILITY);
    }

    public boolean isPrintable() {
        return getBoolean(PRINTABLE);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Whether the control is being edited (true) or only shown and printed.
     */
    protected void setEditable(boolean value) {
        editable = value;
    }

    public void setParentState(int state) {
        parentState = state;
    }

    public void setParentFlags(int flags) {
        parentFlags = flags;
    }

    /**
     * The content flags (FLAG_...) of the control itself.
     */
    protected int getContentFlags() {
        return 0;
    }

    public boolean containsFlag(int flag) {
        return (getContentFlags() & flag) != 0;
    }

    /**
     * Hidden controls are left out of counts.
     */
    public boolean isExcluded() {
        return getVisibility() != Visibility.Visible;
    }

    /**
     * Whether the control counts as one shown: not excluded and showing something now, or (deep)
     * having content that may show later.
     */
    public boolean isCounted(boolean deep) {
        return !isExcluded() && (hasVisibleContent() || deep && hasContent());
    }

    /**
     * The controls drawn above all the others of the label.
     */
    public ObservableList getFloatingControls() {
        BaseControl root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        if (root.floatingControls == null) {
            root.floatingControls = new ObservableList("Floating", ObservableList.OMIT_EMPTY);
        }
        return root.floatingControls;
    }

    public boolean isFloating() {
        return getFloatingControls().indexOf(this) >= 0;
    }

    /**
     * Where the control lies on its label.
     */
    public BoundsInfo getBounds() {
        RectF rect = getRect();
        LabelControl label = getLabel();
        int level = label == null ? BoundsInfo.INSIDE : BoundsInfo.levelOf(rect, label.getLabelWidth(), label.getLabelHeight());
        return new BoundsInfo(rect, level);
    }

    /**
     * Called when what the control shows may have changed from outside (fields filled, time
     * passed): brings its layout up to date.
     */
    public void onUpdate() {
        updateLayout();
    }

    /**
     * Brings values that follow from the settings up to date before the control is hit-tested
     * or drawn. A plain control has none; its size is its setting.
     */
    public void updateLayout() {
    }

    /**
     * Makes the control one step larger or smaller: a tenth in width and height, never below 1 mm.
     * Returns whether anything changed.
     */
    public boolean resize(boolean larger) {
        float factor = larger ? 1.1f : 1 / 1.1f;
        boolean width = setWidth(Math.max(getWidth() * factor, 1f));
        boolean height = setHeight(Math.max(getHeight() * factor, 1f));
        return width || height;
    }

    /* 命中测试 */

    /**
     * Whether the control is on pt (millimetres from the label's top left corner).
     */
    public HitTestInfo hitTest(PointF pt) {
        updateLayout();
        if (canHitTest() && getRect().contains(pt.x, pt.y)) {
            return new HitTestInfo(HitTestPosition.Inside, this);
        }
        return new HitTestInfo(HitTestPosition.Outside, this);
    }

    public float getArea() {
        return getWidth() * getHeight();
    }

    public boolean canHitTest() {
        return getVisibility() == Visibility.Visible;
    }

    /**
     * This control when the point (left, top) lies on it as position says (Inside: on it,
     * Outside: off it) and it is not among ignores; else null.
     */
    protected BaseControl hitTestArea(HitTestPosition position, float left, float top, Map<BaseControl, Boolean> ignores) {
        if (ignores != null && ignores.containsKey(this)) {
            return null;
        }
        boolean inside = getRect().contains(left, top);
        return (position == HitTestPosition.Inside) == inside ? this : null;
    }

    /* 绘制 */

    /**
     * Draws the control onto canvas, whose origin is the top left corner of the control's group.
     */
    public void drawOn(Canvas canvas, DrawResult result) {
        int saved = canvas.save();
        canvas.translate(px(getLeft()), px(getTop()));
        drawControl(new DrawContext(canvas, result, parentState, parentFlags));
        canvas.restoreToCount(saved);
    }

    /**
     * Draws what goes above all controls (the editing marks) onto canvas, as drawOn.
     */
    public void drawForegroundOn(Canvas canvas, DrawResult result) {
        int saved = canvas.save();
        canvas.translate(px(getLeft()), px(getTop()));
        drawForeground(new DrawContext(canvas, result, parentState, parentFlags));
        canvas.restoreToCount(saved);
    }

    /**
     * Draws the control's content; a plain control has none.
     */
    protected void drawControl(DrawContext objects) {
    }

    /**
     * Draws the selection frame around the control selected in the editor (previews of a label
     * being edited only).
     */
    protected void drawForeground(DrawContext objects) {
        if (objects.drawResult == DrawResult.Preview && param.getEditor() != null && param.getSelectionManager().isSelected(this)) {
            drawFrame(objects.canvas, param.getModifierBorderColor());
        }
    }

    /**
     * A frame just around the control, 0.3 mm wide.
     */
    protected void drawFrame(Canvas canvas, int color) {
        float stroke = px(0.3f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        canvas.drawRect(-stroke / 2, -stroke / 2, px(getWidth()) + stroke / 2, px(getHeight()) + stroke / 2, paint);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getName() + " " + getRect();
    }
}
