/*
 * Parses a delimited string into a list of ByteUtils items and joins them back with commas. parse
 * follows the same steps as FloatList.parse: an IntegerList passes through unchanged and null
 * gives null. Otherwise the normalized text is split on comma, semicolon or pipe, and each trimmed
 * item goes through ByteUtils.fromObject, with null results dropped. Parser adapts parse to
 * ValueConverter.
 */
package com.syrovia.editor.label.parser;

import app.editor.ValueConverter;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;

public class IntegerList extends DzArrayList<ByteUtils> {
    private static final long serialVersionUID = 1L;

    public static final Parser parser = new Parser();

    public static IntegerList parse(Object o) {
        if (o instanceof IntegerList) {
            return (IntegerList) o;
        }

        if (o == null) {
            return null;
        }

        IntegerList il = new IntegerList();

        String[] items = StringUtils.split(StringUtils.normalize(o.toString()), ",;|");
        // If split yields null, the result is an empty list rather than null, so only a null input
        // gives null.
        if (items == null) {
            return il;
        }

        for (String item : items) {
            ByteUtils bu = ByteUtils.fromObject(item.trim());
            if (bu != null) {
                il.add(bu);
            }
        }

        return il;
    }

    @Override
    public String toString() {
        return StringUtils.join(",", this);
    }

    public static class Parser extends ValueConverter {

        @Override
        public Object convert(Object o) {
            return IntegerList.parse(o);
        }

    }
}
