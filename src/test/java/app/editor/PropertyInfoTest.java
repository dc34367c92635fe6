/*
 * Robolectric tests of the label model's property system, run against a plain Application. Box
 * declares one PropertyInfo of each value kind, and WideBox gives one of them a new default. The
 * four tests go from the ValueConverters alone, through enum conversion and name matching in
 * ClassRegistry, to a PropertyObject. That object resolves defaults, converts set values, skips
 * refused or equal ones, and tells a listener of each real change.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.FloatValue;
import com.syrovia.common.LooseBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The label model's properties: what they convert, refuse, resolve and answer to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyInfoTest {
    /**
     * The ordinals None 0, Hole 1, Gap 2 and Black 3 are the numbers the enum converters read and
     * write.
     */
    enum Paper { None, Hole, Gap, Black }

    /** An owner with one property of each kind, as the label model declares them. */
    static class Box extends PropertyObject {
        /**
         * The name text holds the name and, after the semicolon, an alias: the first part becomes
         * name, its lower case becomes key, and width matches as well.
         */
        static final PropertyInfo WIDTH = new PropertyInfo(Box.class, "labelWidth;width", 40.0, 0);
        static final PropertyInfo COUNT = new PropertyInfo(Box.class, "count", 3, 0);
        /**
         * Flag 0x800 makes this int property write hex, so its default of 26 resolves to 0x1A.
         */
        static final PropertyInfo FLAGS = new PropertyInfo(Box.class, "flags", 26, 0x800);
        static final PropertyInfo SHOWN = new PropertyInfo(Box.class, "shown", true, 0);
        static final PropertyInfo NAME = new PropertyInfo(Box.class, "name", "box", 0);
        static final PropertyInfo PAPER = new PropertyInfo(Box.class, "paper", Paper.values(), Paper.Gap, 0x800);
        /**
         * This is the same as PAPER but without 0x800, so its text is the ordinal rather than the
         * constant's name.
         */
        static final PropertyInfo PAPER_NUMBER = new PropertyInfo(Box.class, "paperNumber", Paper.values(), Paper.Gap, 0);
    }

    /** A subclass with its own default for one name of its base. */
    static class WideBox extends Box {
        /**
         * It takes Box.WIDTH's names with its own default of 60.0, so a WideBox reads 60 where a
         * Box reads 40.
         */
        static final PropertyInfo WIDE = new PropertyInfo(WideBox.class, Box.WIDTH, 60.0);
    }

    @Test
    public void convertersConvertWhatTheyCanAndRefuseTheRest() {
        // Hex text parses as 1×16 + 10 = 26; decimal text with spaces around it gives the same
        // value, and text that is no number gives null.
        assertEquals(26, ((ByteUtils) ValueConverter.intConverter.convert("0x1A")).value);
        assertEquals(26, ((ByteUtils) ValueConverter.intConverter.convert(" 26 ")).value);
        assertNull(ValueConverter.intConverter.convert("abc"));
        assertEquals("0x1A", ValueConverter.hexIntConverter.toText(26));
        assertEquals(2.5f, ((FloatValue) ValueConverter.floatConverter.convert("2.5")).value, 0f);
        assertNull(ValueConverter.floatConverter.convert("wide"));
        // Floats are written with three decimals here, so 1.23456 rounds to 1.235.
        assertEquals("1.235", ValueConverter.floatConverter.toText(1.23456f));
        assertTrue(((LooseBoolean) ValueConverter.booleanConverter.convert("y")).value);
        assertFalse(((LooseBoolean) ValueConverter.booleanConverter.convert("0")).value);
        assertNull(ValueConverter.booleanConverter.convert(""));
        assertEquals("7", ValueConverter.stringConverter.convert(7));
        assertNull(ValueConverter.stringConverter.convert(null));
    }

    @Test
    public void enumConvertersTakeNamesNumbersAndBooleans() {
        ValueConverter byName = Box.PAPER.converter;
        assertSame(Paper.Black, byName.convert("black"));
        // A number picks the constant by ordinal, so 3 gives Black; true counts as 1 and gives
        // Hole.
        assertSame(Paper.Black, byName.convert("3"));
        assertSame(Paper.Hole, byName.convert(true));
        // Other text reads as a boolean: false (as most words are) gives the first constant.
        assertSame(Paper.None, byName.convert("Roll"));
        assertNull(byName.convert(""));
        assertNull(byName.convert(null));
        assertEquals("Black", byName.toText(Paper.Black));
        // Without 0x800 the text is the number.
        assertEquals("3", Box.PAPER_NUMBER.converter.toText(Paper.Black));
        assertSame(Paper.Black, Box.PAPER_NUMBER.converter.convert("3"));
        // 0x800 on an int property writes it in hex.
        assertEquals("0x1A", Box.FLAGS.resolveString(null));
    }

    @Test
    public void namesAliasesAndOwnersAreMatched() {
        assertEquals("labelWidth", Box.WIDTH.name);
        assertEquals("labelwidth", Box.WIDTH.key);
        assertTrue(Box.WIDTH.matchesName("WIDTH"));
        assertTrue(Box.WIDTH.equals("labelWidth"));
        // The alias finds the same PropertyInfo in the registry; height, which Box never declares,
        // gives null.
        assertSame(Box.WIDTH, ClassRegistry.findProperty(Box.class, "width"));
        // The subclass's own property hides the base's for its objects only.
        assertSame(WideBox.WIDE, ClassRegistry.findProperty(WideBox.class, "labelWidth"));
        assertSame(Box.WIDTH, ClassRegistry.findProperty(Box.class, "labelWidth"));
        // matches ties the override to the base property it replaces, which is how the lookup
        // above swaps it in for WideBox.
        assertTrue(WideBox.WIDE.matches(Box.WIDTH));
        assertNull(ClassRegistry.findProperty(Box.class, "height"));
    }

    @Test
    public void valuesResolveToTheDefaultUntilSetAndRefusedValuesChangeNothing() {
        Box box = new Box();
        assertEquals(40f, box.getFloat(Box.WIDTH), 0f);
        // Reading Box.WIDTH on a WideBox resolves through the subclass's property to 60.
        assertEquals(60f, new WideBox().getFloat(Box.WIDTH), 0f);
        assertEquals(3, box.getIntValue(Box.COUNT));
        assertEquals("box", box.getStringValue(Box.NAME));
        assertTrue(box.getBoolean(Box.SHOWN));
        assertSame(Paper.Gap, box.getEnumValue(Paper.values(), Box.PAPER));

        final List<NodeVisitor> changes = new ArrayList<>();
        box.addChangeListener(new PropertyChangeListener() {
            @Override
            public void onPropertyChanged(NodeVisitor visitor) {
                changes.add(visitor);
            }
        });
        // Text is converted before it is stored: 52.5 goes in as a FloatValue, as the first
        // recorded change shows below.
        assertTrue(box.setPropertyValue(Box.WIDTH, "52.5"));
        assertEquals(52.5f, box.getFloat(Box.WIDTH), 0f);
        assertFalse("a value the converter refuses", box.setPropertyValue(Box.WIDTH, "wide"));
        assertEquals(52.5f, box.getFloat(Box.WIDTH), 0f);
        // A set returns false and fires no change when the value is already there.
        assertFalse("the same value again", box.setFloatValue(Box.WIDTH, 52.5f));
        assertTrue(box.setIntegerValue(Box.COUNT, 5));
        assertFalse(box.setIntegerValue(Box.COUNT, 5));
        assertTrue(box.setPropertyValue(Box.PAPER, "Black"));
        assertSame(Paper.Black, box.getEnumValue(Paper.values(), Box.PAPER));
        // Three changes were recorded: the width, the count of 5 and the paper. The refused text
        // and both repeated values made none.
        assertEquals(3, changes.size());
        assertSame(Box.WIDTH, changes.get(0).property);
        assertEquals(52.5f, ((FloatValue) changes.get(0).newValue).value, 0f);

        // Setting null removes the stored value and returns true because something changed; the
        // width then falls back to its default of 40.
        assertTrue(box.setPropertyValue(Box.WIDTH, null));
        assertFalse(box.hasValue(Box.WIDTH));
        assertEquals(40f, box.getFloat(Box.WIDTH), 0f);
    }
}
