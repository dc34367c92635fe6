package com.syrovia.editor.label.control;

import app.editor.PropertyInfo;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;

/**
 * 带内容的控件（文本、条码、二维码、图片）
 * <p>
 * The content is the template's own text (CONTENT). A control with a field name (DATA_COLUMN) is
 * a field: the print screens fill it by that name (LabelControl.setContent), and it then shows the
 * value filled in. A field not filled shows the template's content, or in template mode its field
 * name. A serial step makes the trailing number of the content count on from page to page.
 */
public abstract class ContentControl extends BaseControl {

    public enum ContentType {
        /** A field when it has a field name, else fixed text. */
        Auto,
        /** Always the template's own content, even with a field name. */
        Fixed,
        /** Always a field. */
        Field
    }

    /** Bit 1 bold, 2 italic, 4 underlined, 8 struck through. */
    public static final PropertyInfo TEXT_STYLE = new PropertyInfo(ContentControl.class, "textStyle;fontStyle", 0, SETTING);
    public static final PropertyInfo CONTENT = new PropertyInfo(ContentControl.class, "content;text", "", SETTING | PROPERTY_ELEMENT);
    public static final PropertyInfo CONTENT_TYPE = new PropertyInfo(ContentControl.class, "contentType", ContentType.values(), ContentType.Auto, SETTING | BY_NAME);
    /** The field name the control is filled by. */
    public static final PropertyInfo DATA_COLUMN = new PropertyInfo(ContentControl.class, "dataColumnName;dataColumn;fieldName", "", SETTING);
    /** How a filled value is shown: "%s" stands for the value (e.g. "¥%s"); empty: as it is. */
    public static final PropertyInfo DATA_FORMAT = new PropertyInfo(ContentControl.class, "dataFormat", "", SETTING);
    /** What the trailing number of the content grows by from one step to the next; 0: no serial. */
    public static final PropertyInfo SERIAL_STEP = new PropertyInfo(ContentControl.class, "serialStep", 0, SETTING);
    /** How many pages in a row show the same number. */
    public static final PropertyInfo SERIAL_COUNT = new PropertyInfo(ContentControl.class, "serialCount", 1, SETTING);

    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINE = 4;
    public static final int STYLE_STRIKEOUT = 8;

    /**
     * The value filled in; null when not filled (the template's content shows).
     */
    protected String fieldValue;

    public ContentControl(LabelParam param) {
        super(param);
    }

    public String getContent() {
        return StringUtils.nonNull(getStringValue(CONTENT));
    }

    /**
     * Sets the template's own content.
     */
    public void setText(String text) {
        setStringValue(CONTENT, text);
    }

    public int getTextStyle() {
        return getIntValue(TEXT_STYLE);
    }

    public String getDataColumn() {
        return StringUtils.nonNull(getStringValue(DATA_COLUMN));
    }

    public ContentType getContentType() {
        return getEnumValue(ContentType.values(), CONTENT_TYPE);
    }

    /**
     * Whether the control is filled by its field name.
     */
    public boolean isField() {
        switch (getContentType()) {
            case Fixed:
                return false;
            case Field:
                return true;
            default:
                return !StringUtils.isEmpty(getDataColumn());
        }
    }

    /**
     * Fills the field with value ("" shows nothing); null undoes the filling.
     */
    public void fill(String value) {
        fieldValue = value;
        onUpdate();
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /**
     * What the control shows now.
     */
    public String getShownContent() {
        String text;
        if (!isField()) {
            text = getContent();
        } else if (fieldValue != null) {
            text = formatValue(fieldValue);
        } else if (param.isDisplayDataColumnName()) {
            text = getDataColumn();
        } else {
            text = getContent();
        }
        return applySerial(text);
    }

    protected String formatValue(String value) {
        String format = getStringValue(DATA_FORMAT);
        if (StringUtils.isEmpty(format) || StringUtils.isEmpty(value)) {
            return value;
        }
        return format.contains("%s") ? format.replace("%s", value) : value;
    }

    /**
     * text with its trailing number counted on for the current page (LabelParam.pageIndex):
     * "A0009" with step 1 shows A0009, A0010, A0011 on pages 0, 1, 2. Leading zeros keep the
     * number's width.
     */
    protected String applySerial(String text) {
        int step = getIntValue(SERIAL_STEP);
        if (step == 0 || StringUtils.isEmpty(text)) {
            return text;
        }
        int start = text.length();
        while (start > 0 && text.charAt(start - 1) >= '0' && text.charAt(start - 1) <= '9') {
            start--;
        }
        String digits = text.substring(start);
        if (digits.isEmpty() || digits.length() > 18) {
            return text;
        }
        int count = Math.max(1, getIntValue(SERIAL_COUNT));
        long number = Math.max(0, Long.parseLong(digits) + (long) (param.pageIndex / count) * step);
        StringBuilder formatted = new StringBuilder(String.valueOf(number));
        while (formatted.length() < digits.length()) {
            formatted.insert(0, '0');
        }
        return text.substring(0, start) + formatted;
    }

    @Override
    protected int getContentFlags() {
        int flags = super.getContentFlags();
        if (isField()) {
            flags |= FLAG_FIELD;
        }
        if (getIntValue(SERIAL_STEP) != 0) {
            flags |= FLAG_SERIAL;
        }
        return flags;
    }

    @Override
    protected boolean hasVisibleContent() {
        return !StringUtils.isEmpty(getShownContent());
    }

    /**
     * Besides the selection frame, frames the fields in the highlight colour when the settings
     * ask for it (previews only).
     */
    @Override
    protected void drawForeground(DrawContext objects) {
        super.drawForeground(objects);
        if (objects.drawResult == DrawResult.Preview && isField() && param.isDataColumnNameHighlight()
                && !param.getSelectionManager().isSelected(this)) {
            drawFrame(objects.canvas, param.getDataColumnNameHighlightColor());
        }
    }
}
