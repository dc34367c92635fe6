/*
 * Formats and parses dates, either with the fixed patterns of TimeFormat, whose shared formatters
 * are locked during use, or with a caller's pattern through a new formatter each time. Any failure
 * is logged at error level through LOG and turns into a null result, as does a null date or an
 * empty text. dateCode derives a daily int from today's calendar date.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间相关接口
 */
@SuppressLint("SimpleDateFormat")
public class DzTime {
    /**
     * Created when DzTime loads, through DzLog.getLogger, so it takes whatever default level DzLog
     * has then; DzLog.report in turn calls formatNow, so the two classes depend on each other.
     */
    public static final DzLog LOG = DzLog.getLogger("DzCommon");

    /**
     * 日期时间的显示格式
     */
    public static enum TimeFormat {
        /**
         * 完整时间显示格式为 yyyy
         */
        Year("yyyy"),

        /**
         * 完整时间显示格式为 yyyy-MM
         */
        Month("yyyy-MM"),

        /**
         * 完整时间显示格式为 yyyy-MM-dd
         */
        Day("yyyy-MM-dd"),

        /**
         * 完整时间显示格式为 yyyy-MM-dd HH:mm
         */
        Minute("yyyy-MM-dd HH:mm"),

        /**
         * 完整时间显示格式为 yyyy-MM-dd HH:mm:ss
         */
        Second("yyyy-MM-dd HH:mm:ss"),

        /**
         * 完整时间显示格式为 yyyy-MM-dd HH:mm:ss.SSS
         */
        MilliSecond("yyyy-MM-dd HH:mm:ss.SSS"),

        /**
         * 完整时间显示格式为 HH:mm
         */
        Time("HH:mm");

        /**
         * Each constant builds one formatter at enum load, using the default locale and time zone,
         * and every caller shares it. SimpleDateFormat keeps mutable state, so formatDate and
         * parseDate lock it while using it.
         */
        public final SimpleDateFormat formatter;

        TimeFormat(String format) {
            formatter = new SimpleDateFormat(format);
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the pattern, for example "yyyy-MM-dd HH:mm:ss.SSS" for MilliSecond, which
            // the error messages below print.
            return formatter.toPattern();
        }
    }

    /**
     * 得到当前时间的描述
     */
    public static String nowString() {
        return formatDate(new Date());
    }

    /**
     * 得到当前时间的字符串
     *
     * @param format 时间的格式
     */
    public static String formatNow(TimeFormat format) {
        return formatDate(new Date(), format);
    }

    public static String formatNowWith(String t) {
        return formatDateWith(new Date(), t);
    }

    /**
     * 得到指定时间的字符串
     */
    public static String formatDate(Date date) {
        return formatDate(date, DzTime.TimeFormat.Second);
    }

    /**
     * 得到指定时间的字符串
     *
     * @param format 时间的格式
     */
    public static String formatDate(Date date, TimeFormat format) {
        // A null date returns null without logging anything.
        if (date == null) return null;
        try {
            synchronized (format.formatter) {
                return format.formatter.format(date);
            }
        } catch (Exception e) {
            LOG.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, format.toString(), e.toString());
            return null;
        }
    }

    public static String formatDateWith(Date date, String t) {
        if (date == null) return null;
        try {
            // A fresh formatter per call needs no lock; an invalid pattern throws
            // IllegalArgumentException, which the catch turns into a null result.
            SimpleDateFormat formatter = new SimpleDateFormat(t);
            return formatter.format(date);
        } catch (Exception e) {
            LOG.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, t, e.toString());
            return null;
        }
    }

    /**
     * 得到当前日期的日期码
     */
    public static int dateCode() {
        Calendar calendar = Calendar.getInstance();
        // Builds year*10000 + month*100 + day, an eight-digit yyyyMMdd number; Calendar.MONTH
        // counts from 0, hence the +1.
        int ret = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        // ret % 3 picks one of three constants to add to the day of month before XORing with ret.
        // The final % 100000000 keeps at most eight digits, and since both operands are positive
        // the result is never negative.
        switch (ret % 3) {
            case 0:
                return ((calendar.get(Calendar.DAY_OF_MONTH) + 1193046) ^ ret) % 100000000;
            case 1:
                return ((calendar.get(Calendar.DAY_OF_MONTH) + 2311521) ^ ret) % 100000000;
            default:
                return ((calendar.get(Calendar.DAY_OF_MONTH) + 4546851) ^ ret) % 100000000;
        }
    }

    /**
     * 将指定字符串表示的时间转换为Date对象，默认格式为 yyyy-MM-dd HH:mm:ss
     */
    public static Date parseDate(String text) {
        return parseDate(text, DzTime.TimeFormat.Second);
    }

    /**
     * 将指定字符串表示的时间转换为Date对象
     *
     * @param format 时间的格式
     */
    public static Date parseDate(String text, TimeFormat format) {
        // TextUtils.isEmpty is true for null as well as for "", so both return null without
        // logging; text that does not match the pattern raises ParseException, which is logged and
        // turned into null.
        if (TextUtils.isEmpty(text)) return null;
        try {
            synchronized (format.formatter) {
                return format.formatter.parse(text);
            }
        } catch (Exception e) {
            LOG.errorFormat("", "DzTime.valueOf(%s, %s) failed for %s", text, format.toString(), e.toString());
            return null;
        }
    }
}
