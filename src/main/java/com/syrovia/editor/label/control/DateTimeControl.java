/*
 * Shows a date and/or a time as label text. The chosen date and time patterns are joined, the day,
 * hour, minute and second offsets are added to the given instant, and SimpleDateFormat formats the
 * result. If both patterns are empty, the control shows its default name instead. As a Refreshable
 * it reports through needsRefresh whether its text depends on the time, and it refreshes that text
 * when it leaves edit mode. DATE_TIME_TYPE lets XML reading create it, and it turns off the
 * content, serial and data-column properties that a plain text control offers.
 */
package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;
import refresh.RefreshManager;
import resources.ArrayResourceIds;
import app.resources.StringResourceIds;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.view.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一个日期、时间类文本控件
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeControl extends TextControl implements RefreshManager.Refreshable {

    /**
     * 空日期和时间的默认名称
     */
    public static String defaultLabel = ResourceUtils.getString(StringResourceIds.DzLabelEditor_date_time);

    /**
     * 一组可选的日期格式。
     */
    public static final String[] dateFormats = ResourceUtils.getStringArray(ArrayResourceIds.DateFormat);
    /**
     * 一组可选的时间格式。
     */
    public static final String[] timeFormats = ResourceUtils.getStringArray(ArrayResourceIds.TimeFormat);

    /**
     * The format defaults take the second entry of each resource array, so both arrays must hold
     * at least two entries or class initialization fails.
     */
    public static final PropertyInfo DATE_FORMAT = new PropertyInfo(DateTimeControl.class,
            "dateFormat", dateFormats[1],
            4258);
    public static final PropertyInfo TIME_FORMAT = new PropertyInfo(DateTimeControl.class,
            "timeFormat", timeFormats[1],
            4258);
    /**
     * The offsets default to 0 and are read as ints. refreshText adds them together, so they can
     * mix signs, for example one day and minus two hours.
     */
    public static final PropertyInfo DATE_OFFSET = new PropertyInfo(DateTimeControl.class,
            "dateOffset;dateDiff", 0,
            4226);
    public static final PropertyInfo HOUR_OFFSET = new PropertyInfo(DateTimeControl.class,
            "hourOffset;hourDiff", 0,
            4226);
    public static final PropertyInfo MINUTE_OFFSET = new PropertyInfo(DateTimeControl.class,
            "minuteOffset;minuteDiff", 0,
            4226);
    public static final PropertyInfo SECOND_OFFSET = new PropertyInfo(DateTimeControl.class,
            "secondOffset;secondDiff", 0,
            4226);
    /**
     * 此控件的默认文本样式。
     */
    public static final PropertyInfo CONTENT_STYLE = new PropertyInfo(DateTimeControl.class, 1, ContentControl.TEXT_STYLE);
    /**
     * 设置此控件的文本为水平居中对齐方式。
     */
    public static final PropertyInfo HORIZONTAL_ALIGNMENT = new PropertyInfo(DateTimeControl.class, TextControl.HORIZONTAL_ALIGNMENT, BaseControl.HorizontalAlignment.Center);

    /**
     * create casts the context to LabelParam, so only a LabelParam context can build this control.
     * The tag string joins two names with a semicolon, in the same form as the offset property
     * names.
     */
    protected static final ClassRegistry.ClassCreator DATE_TIME_TYPE = new ClassRegistry.ClassCreator(DateTimeControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new DateTimeControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "Time;Date";
        }
    });

    /**
     * 日期和时间控件不使用固定宽度
     */
    @Override
    public boolean isFixedWidth() {
        return false;
    }

    @Override
    protected void setEditable(final boolean visible) {
        if (!visible) {
            // Both flags are true, so the early return in refreshText cannot skip this update
            // against the current time.
            refreshText(new Date(), true, true);
        }

        super.setEditable(visible);
    }

    public DateTimeControl(LabelParam param) {
        super(param);
    }

    @Override
    public String getDefaultName() {
        return defaultLabel;
    }

    public String getDateFormat() {
        return getStringValue(DATE_FORMAT);
    }

    public String getTimeFormat() {
        // Turning every 'h' into 'H' makes 12-hour pattern letters 24-hour ones, for example
        // "hh:mm" becomes "HH:mm".
        return StringUtils.nonNull(getStringValue(TIME_FORMAT)).replace('h', 'H');
    }

    public int getDateOffset() {
        return getIntValue(DATE_OFFSET);
    }

    public int getHourOffset() {
        return getIntValue(HOUR_OFFSET);
    }

    public int getMinuteOffset() {
        return getIntValue(MINUTE_OFFSET);
    }

    public int getSecondOffset() {
        return getIntValue(SECOND_OFFSET);
    }

    @Override
    public boolean needsRefresh(boolean deep) {
        // A deep check cares only about a time pattern, and a shallow check about either pattern.
        // For example, "yyyy-MM-dd" with an empty time pattern gives false for deep and true for
        // shallow.
        return deep ? !TextUtils.isEmpty(getTimeFormat()) : !(TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat()));
    }

    @Override
    protected boolean isPropertySupported(PropertyInfo prop) {
        if (prop == ContentControl.CONTENT ||
                prop == ContentControl.CONTENT_TYPE ||
                prop == FontControl.LINE_SPACE ||
                prop == FontControl.CHAR_SPACE ||
                prop == FontControl.AUTO_RETURN ||
                prop == TextControl.TEXT_MODE ||
                prop == ContentControl.DATA_COLUMN ||
                prop == ContentControl.DATA_FORMAT ||
                prop == ContentControl.SERIAL_STEP ||
                prop == ContentControl.SERIAL_COUNT) {
            // 日期、时间类控件不支持上述属性
            return false;
        }

        return super.isPropertySupported(prop);
    }

    @Override
    public boolean refreshText(Date date, boolean refreshParent, boolean save) {
        // With no pattern at all, the default name is shown and true is returned whatever the
        // flags are.
        if (TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat())) {
            setText(getDefaultName());
            return true;
        }

        // When neither flag is set, the text is left as it is and false tells the caller that
        // nothing changed.
        if (!save && !refreshParent) {
            return false;
        }

        // For example, "yyyy-MM-dd" and "HH:mm" give "yyyy-MM-dd HH:mm". An empty date pattern
        // leaves a leading space, and trim removes it. The long literals keep the offset
        // arithmetic in long: an offset of 1 day and -2 hours adds 86,400,000 - 7,200,000 =
        // 79,200,000 ms.
        String format = (StringUtils.nonNull(getDateFormat()) + " " + getTimeFormat()).trim();
        // 处理日期偏离
        date = new Date(date.getTime() + (getDateOffset() * (24 * 60 * 60 * 1000L)
                + getHourOffset() * (60 * 60 * 1000L)
                + getMinuteOffset() * (60 * 1000L)
                + getSecondOffset() * 1000L));

        // If the pattern is not valid, SimpleDateFormat throws, and the raw pattern string is
        // shown as the text.
        String text = format;
        try {
            text = (new SimpleDateFormat(format)).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setText(text);

        return true;
    }

}
