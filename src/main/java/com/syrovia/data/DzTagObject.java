package com.syrovia.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One node of an XML document as the label files are read: an element with its name, its own
 * text (as written, white space included) and its children, or one XML attribute of an element
 * (name and value, no children). An element's attributes come first among its children, then its child elements in
 * document order.
 */
public class DzTagObject {
    public String name;
    public String value;
    public final ArrayList<DzTagObject> children = new ArrayList<>();
    protected final boolean attribute;

    public DzTagObject(String name, String value, boolean attribute) {
        this.name = name;
        this.value = value;
        this.attribute = attribute;
    }

    /**
     * Whether this node is an XML attribute (name="value") rather than an element.
     */
    public boolean isAttribute() {
        return attribute;
    }

    /**
     * The first child (attribute or element) named name, ignoring case; null when there is none.
     */
    public DzTagObject findChild(String name) {
        for (DzTagObject child : children) {
            if (child.name != null && child.name.equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Reads the next element of parser, with everything inside it, and leaves the parser on its
     * end tag. A parser at the start of a document gives its root element; null when no element
     * follows.
     */
    public static DzTagObject parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            event = parser.next();
        }
        return parseElement(parser);
    }

    protected static DzTagObject parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        DzTagObject element = new DzTagObject(parser.getName(), "", false);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.children.add(new DzTagObject(parser.getAttributeName(i), parser.getAttributeValue(i), true));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                element.children.add(parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        element.value = text.toString();
        return element;
    }

    @Override
    public String toString() {
        return attribute ? name + "=\"" + value + "\"" : "<" + name + ">" + value + children;
    }
}
