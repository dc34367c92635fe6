package app.editor;

import com.syrovia.data.DzTagObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A list of objects that tells its ItemChangeListeners about each item added or removed, and that
 * reads and writes its items as XML under its tag.
 * <p>
 * Flags: {@link #INLINE} writes the items straight into the owner's element, without an element
 * of the list's own tag around them; {@link #OMIT_EMPTY} writes nothing at all for an empty list.
 */
public class ObservableList implements Iterable<Object> {
    public static final int INLINE = 1;
    public static final int OMIT_EMPTY = 2;

    protected final String tag;
    protected final int flags;
    protected final ArrayList<Object> items = new ArrayList<>();
    protected final NodeListenerRegistry listeners = new NodeListenerRegistry();

    public ObservableList(String tag, int flags) {
        this.tag = tag;
        this.flags = flags;
    }

    public String getTag() {
        return tag;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    /**
     * The items, read-only.
     */
    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public Iterator<Object> iterator() {
        return getItems().iterator();
    }

    public void append(Object item) {
        items.add(item);
        listeners.dispatch(new Event(this, Event.Type.Added, item, items.size() - 1));
    }

    public boolean remove(Object item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        listeners.dispatch(new Event(this, Event.Type.Removed, item, index));
        return true;
    }

    /**
     * Listeners that are also ItemChangeListeners hear of each item added or removed.
     */
    public void addElement(PropertyChangeListener listener) {
        listeners.addListener(listener);
    }

    public void removeElement(PropertyChangeListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * The item for one child element; by default the object of the class registered for its tag.
     * null leaves the element out.
     */
    public Object parseItem(DzTagObject it, XmlStore.XmlContext ctx) throws XmlPullParserException {
        return XmlStore.readObject(it, ctx);
    }

    /**
     * Appends an item for each child element of tagObject (its XML attributes are not items).
     */
    public void parseChildren(DzTagObject tagObject, XmlStore.XmlContext ctx) throws XmlPullParserException {
        for (DzTagObject child : tagObject.children) {
            if (child.isAttribute()) {
                continue;
            }
            Object item = parseItem(child, ctx);
            if (item != null) {
                append(item);
            }
        }
    }

    /**
     * Writes the items that can be written, each as the element of its class's tag.
     */
    public void writeXml(XmlSerializer serializer, String indent) throws IOException {
        if (items.isEmpty() && (flags & OMIT_EMPTY) != 0) {
            return;
        }
        boolean inline = (flags & INLINE) != 0;
        String itemIndent = indent;
        if (!inline) {
            XmlStore.writeStartTag(serializer, tag, null, indent);
            itemIndent = indent == null ? null : indent + "    ";
        }
        for (Object item : items) {
            if (item instanceof XmlStore.XmlSerializable) {
                XmlStore.writeObject((XmlStore.XmlSerializable) item, serializer, itemIndent);
            }
        }
        if (!inline) {
            XmlStore.writeEndTag(serializer, tag, indent);
        }
    }

    @Override
    public String toString() {
        return tag + items;
    }
}
