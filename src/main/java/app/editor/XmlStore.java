/*
 * Reads and writes XmlSerializable objects as UTF-8 XML files. Reading parses the document into a
 * DzTagObject tree, asks ClassRegistry to create an object for the root tag name, and lets that
 * object load its child entries. Writing looks up the tag name registered for the object's runtime
 * class and calls writeBegin, writeBody and writeEnd in order. An indent string controls
 * whitespace: null writes everything inline, while any other value indents each piece and ends
 * lines with CRLF. The start, text and end tag helpers follow the same indent convention.
 */
package app.editor;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzLog;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlStore {
    public static final DzLog LOG = ClassRegistry.log;
    /**
     * readObject calls setParsed, loadAttributes and setSerialized in that order; writeElement
     * calls hasContent, getProperties and then the three write methods.
     */
    public interface XmlSerializable {
        boolean hasContent();
        Iterable<PropertyInfo> getProperties();

        void loadAttributes(Iterable<DzTagObject> attributes) throws XmlPullParserException;

        void writeBegin(XmlSerializer xmlSerializer, String tagName, Iterable<PropertyInfo> attributes) throws IOException;
        void writeBody(XmlSerializer xmlSerializer, String indent, Iterable<PropertyInfo> attributes) throws IOException;
        void writeEnd(XmlSerializer xmlSerializer, String tagName, Iterable<PropertyInfo> attributes) throws IOException;

        void setParsed(boolean parsed);
        void setSerialized(boolean serialized);
    }

    public interface XmlContext {
    }

    public interface XmlClassInfo {
        String getTagName();
        Object create(XmlContext context);
    }

    /* 读写文档 */

    public static XmlSerializable readObject(DzTagObject tagObject, XmlContext context) throws XmlPullParserException {
        if (tagObject == null) {
            return null;
        }

        Object obj = ClassRegistry.createObject(context, tagObject.name);
        // Both a null tree and a tag whose created object is not XmlSerializable, including null,
        // yield null rather than an error.
        if (!(obj instanceof XmlSerializable)) {
            return null;
        }

        XmlSerializable instance = (XmlSerializable) obj;
        // parsed is set before the attributes load and serialized only after loading succeeds; if
        // loadAttributes throws, the exception propagates and the instance is never returned.
        instance.setParsed(true);
        instance.loadAttributes(tagObject.children);
        instance.setSerialized(true);
        return instance;
    }

    /**
     * Returns null for an empty name or a missing file, whose FileNotFoundException is printed
     * instead of thrown. Parser and other read errors propagate, and the stream is closed in
     * either case.
     */
    public static XmlSerializable readFile(String fileName, XmlContext context) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        XmlSerializable obj = null;
        FileInputStream in = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            in = new FileInputStream(fileName);
            parser.setInput(in, "UTF-8");
            obj = parseObject(parser, context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) in.close();
        }
        return obj;
    }

    public static XmlSerializable parseObject(XmlPullParser parser, XmlContext context) throws XmlPullParserException, IOException {
        // The element is first parsed into a DzTagObject, and only then is an object created from
        // its name.
        DzTagObject tagObject = DzTagObject.parse(parser);
        return readObject(tagObject, context);
    }


    public static boolean writeFile(XmlSerializable obj, String fileName) throws IOException {
        if (obj == null) {
            return false;
        }
        // The tag name comes only from the class creator, so a class without one is logged and
        // reported as false.
        ClassRegistry.ClassCreator creator = ClassRegistry.findCreator(obj.getClass());
        if (creator == null) {
            LOG.error("Serialize object without class creator info: " + obj.toString());
            return false;
        }
        return writeFileWithTag(obj, fileName, creator.tagName);
    }

    public static boolean writeFileWithTag(XmlSerializable obj, String fileName, String tagName) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            out = new FileOutputStream(fileName);
            serializer.setOutput(out, "UTF-8");
            // Declares a standalone UTF-8 document and starts the root on a new line; the empty
            // indent turns on indentation for the whole tree.
            serializer.startDocument("UTF-8", true);
            serializer.text("\r\n");
            // A false result returns without endDocument, although the finally block still closes
            // the stream.
            if (!writeElement(obj, serializer, tagName, "")) {
                return false;
            }
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) out.close();
        }
        return true;
    }

    /* 写子节点 */
    public static boolean writeObject(XmlSerializable obj, XmlSerializer serializer, String indent) throws IOException {
        if (obj == null) {
            return false;
        }
        // Used for child nodes: the same creator lookup as writeFile, but writing into the
        // caller's serializer at the caller's indent.
        ClassRegistry.ClassCreator creator = ClassRegistry.findCreator(obj.getClass());
        if (creator == null) {
            LOG.error("Serialize object without class creator info: " + obj.toString());
            return false;
        }
        return writeElement(obj, serializer, creator.tagName, indent);
    }

    public static boolean writeElement(XmlSerializable obj, XmlSerializer serializer, String tagName, String indent) throws IOException {
        if (obj == null) {
            return false;
        }

        // An object without content writes nothing and still counts as success, so callers do not
        // abort.
        if (obj.hasContent() == false) {
            return true;
        }

        Iterable<PropertyInfo> attributes = obj.getProperties();

        // Each piece is wrapped as indent, piece, CRLF, and the body gets four more spaces. With a
        // root indent of "", children start at four spaces and grandchildren at eight.
        if (indent != null) serializer.text(indent);
        obj.writeBegin(serializer, tagName, attributes);

        if (indent != null) serializer.text("\r\n");
        obj.writeBody(serializer, indent == null ? null : indent + "    ", attributes);

        if (indent != null) serializer.text(indent);
        obj.writeEnd(serializer, tagName, attributes);

        if (indent != null) serializer.text("\r\n");
        return true;
    }

    /**
     * Serializer exceptions are printed and rethrown as IOException.
     */
    public static void writeEndTag(XmlSerializer serializer, String tagName, String indent) throws IOException {
        try {
            if (indent != null) serializer.text(indent);
            serializer.endTag(null, tagName);
            if (indent != null) serializer.text("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    public static void writeStartTag(XmlSerializer serializer, String tagName, Iterable<?> attributes, String indent) throws IOException {
        if (indent != null) serializer.text(indent);

        serializer.startTag(null, tagName);

        // Values are escaped with StringUtils.toXmlText, and because of the early stop, attribute
        // entries must come before any other entries.
        if (attributes != null) {
            // stops at the first entry that is not written as an attribute
            for (Object attribute : attributes) {
                if (!(attribute instanceof DzTagObject)) {
                    break;
                }
                DzTagObject tagObject = (DzTagObject)attribute;
                if (!tagObject.isAttribute()) {
                    break;
                }
                serializer.attribute(null, tagObject.name, StringUtils.toXmlText(tagObject.value));
            }
        }

        // With indentation on, the start tag ends its own line, so the following content starts on
        // a fresh line.
        if (indent != null) {
            serializer.text("\r\n");
        }
    }

    public static void writeTextElement(XmlSerializer serializer, String tagName, String value, String indent) throws IOException {
        if (indent != null) serializer.text(indent);
        // IOExceptions inside the element are printed and rethrown; other errors inside it are
        // printed and swallowed. The indent and CRLF writes outside the try can also throw IOException.
        try {
            serializer.startTag(null, tagName);
            // The value is escaped with StringUtils.toXmlText before it is written as the
            // element's text.
            serializer.text(StringUtils.toXmlText(value));
            serializer.endTag(null, tagName);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (indent != null) {
            serializer.text("\r\n");
        }
    }
}
