/*
 * Parses and prints lists of Android Rect values, one rect per semicolon-separated item.
 * RectList.parse splits the normalized text on semicolons and passes each item to Codec.parse.
 * Codec.parse reuses IntegerList.parse, so inside an item the four numbers are separated by comma
 * or pipe. Items that do not yield exactly four numbers are dropped. toString and Codec.format
 * write the reverse form, for example "0,0,10,20;5,5,8,8".
 */
package com.syrovia.editor.label.parser;

import app.editor.ValueConverter;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;

import java.util.Collection;

public class RectList extends DzArrayList<Rect> {
    private static final long serialVersionUID = 1L;

    public static final Parser parser = new Parser();

    public static class Codec {

        public static Rect parse(Object o) {
            IntegerList arr = IntegerList.parse(o);
            // A null or wrong-length list gives null, for example "1,2,3" has three values and is
            // rejected, which makes RectList.parse skip that item.
            if (arr == null || arr.size() != 4) {
                return null;
            }
            // Values are taken in the order left, top, right, bottom, the same order format writes
            // them.
            return new Rect(arr.get(0).value, arr.get(1).value, arr.get(2).value, arr.get(3).value);
        }

        @SuppressLint("DefaultLocale")
        public static String format(Rect r) {
            return String.format("%d,%d,%d,%d", r.left, r.top, r.right, r.bottom);
        }

    }

    public RectList() {
        super();
    }

    public RectList(Collection<Rect> collection) {
        super(collection);
    }

    public static RectList parse(Object o) {
        if (o instanceof RectList) {
            return (RectList) o;
        }

        if (o == null) {
            return null;
        }

        RectList cl = new RectList();
        String[] items = StringUtils.split(StringUtils.normalize(o.toString()), ";");
        if (items == null) {
            return cl;
        }

        for (String item : items) {
            Rect c = Codec.parse(item);
            if (c != null) {
                cl.add(c);
            }
        }

        return cl;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "";
        }

        String s = "";
        for (Rect c : this) {
            s += ";" + Codec.format(c);
        }

        // Each rect is prefixed with ';', so substring(1) drops the leading separator; the isEmpty
        // check above keeps substring(1) from running on an empty string, where it would throw.
        return s.substring(1);
    }

    @Override
    public Object clone() {
        return new RectList(this);
    }

    public static class Parser extends ValueConverter {

        @Override
        public Object convert(Object o) {
            return RectList.parse(o);
        }

    }
}
