/*
 * Parses a delimited string into a list of EditorLength values and writes it back joined with
 * commas. parse returns an existing FloatList as-is and returns null for null. Otherwise it splits
 * the normalized text on comma, semicolon or pipe and keeps only the items FloatValue.valueOf
 * accepts. The nested Parser exposes parse through the ValueConverter interface.
 */
package com.syrovia.editor.label.parser;

import app.editor.ValueConverter;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.FloatValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.utils.EditorLength;

import java.util.Collection;

public class FloatList extends DzArrayList<EditorLength> {
    private static final long serialVersionUID = 1L;

    public static final Parser parser = new Parser();

    public FloatList() {
        super();
    }

    public FloatList(Collection<? extends EditorLength> collection) {
        super(collection);
    }

    public static FloatList parse(Object o) {
        if (o instanceof FloatList) {
            // The same object is returned, not a new list, so the caller shares it with whoever
            // passed it in.
            return (FloatList) o;
        }

        if (o == null) {
            return null;
        }

        FloatList fl = new FloatList();
        String[] items = StringUtils.split(StringUtils.normalize(o.toString()), ",;|");
        if (items == null) {
            return fl;
        }

        for (String item : items) {
            FloatValue m = FloatValue.valueOf(item.trim());
            // Items that FloatValue.valueOf returns null for are skipped, so the list can be shorter
            // than the input.
            if (m != null) {
                fl.add(new EditorLength(m));
            }
        }

        return fl;
    }

    @Override
    public String toString() {
        // Output always uses commas, whichever of the three separators the input used.
        return StringUtils.join(",", this);
    }

    @Override
    public Object clone() {
        // Builds a new FloatList through the collection constructor instead of relying on
        // super.clone.
        return new FloatList(this);
    }

    public static class Parser extends ValueConverter {

        @Override
        public Object convert(Object o) {
            return FloatList.parse(o);
        }

    }
}
