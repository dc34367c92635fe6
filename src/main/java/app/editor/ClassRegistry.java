package app.editor;

import com.syrovia.common.DzLog;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which class stands for which XML tag, and which properties each class has.
 * <p>
 * A class registers its tags with a static ClassCreator field, and each PropertyInfo registers its
 * names for its owner class when it is made. Both happen when the class is initialised, so a class
 * is known only once something has touched it. Names and tags are matched ignoring case.
 */
public final class ClassRegistry {
    public static final DzLog log = DzLog.getLogger("XmlStore");

    /**
     * Makes the objects of one class for its tags. getTagName() may give several tags separated by
     * ';' (e.g. "Time;Date"): all of them are read, the first is written.
     */
    public static class ClassCreator {
        public final Class<?> objectClass;
        public final XmlStore.XmlClassInfo classInfo;
        /** The tag the objects of the class are written with. */
        public final String tagName;

        public ClassCreator(Class<?> objectClass, XmlStore.XmlClassInfo classInfo) {
            this.objectClass = objectClass;
            this.classInfo = classInfo;
            String[] tags = StringUtils.split(classInfo.getTagName());
            this.tagName = tags.length > 0 ? tags[0] : "";
            registerCreator(this, tags);
        }

        public Object create(XmlStore.XmlContext context) {
            return classInfo.create(context);
        }

        @Override
        public String toString() {
            return tagName + "(" + objectClass.getSimpleName() + ")";
        }
    }

    private static final Map<String, ClassCreator> sTagCreators = new HashMap<>();
    private static final Map<Class<?>, ClassCreator> sClassCreators = new HashMap<>();
    /** Per owner class, its properties under each of their names (lower case). */
    private static final Map<Class<?>, LinkedHashMap<String, PropertyInfo>> sProperties = new HashMap<>();

    private ClassRegistry() {
    }

    static synchronized void registerCreator(ClassCreator creator, String[] tags) {
        sClassCreators.put(creator.objectClass, creator);
        for (String tag : tags) {
            if (!StringUtils.isEmpty(tag)) {
                sTagCreators.put(StringUtils.toLowerCase(tag), creator);
            }
        }
    }

    /**
     * Registers property under name for its owner class. A later property of the same class under
     * the same name takes the name over.
     */
    public static synchronized void registerProperty(String name, PropertyInfo property) {
        if (StringUtils.isEmpty(name) || property == null) {
            return;
        }
        LinkedHashMap<String, PropertyInfo> properties = sProperties.get(property.ownerClass);
        if (properties == null) {
            properties = new LinkedHashMap<>();
            sProperties.put(property.ownerClass, properties);
        }
        properties.put(StringUtils.toLowerCase(name), property);
    }

    /**
     * The property named name (any of its names) of ownerClass, looked up in the class itself and
     * then in each superclass, so a subclass's own property (e.g. with another default) hides the
     * one of its base. null when no class of the chain has it.
     */
    public static synchronized PropertyInfo findProperty(Class<?> ownerClass, String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        String key = StringUtils.toLowerCase(name);
        for (Class<?> c = ownerClass; c != null; c = c.getSuperclass()) {
            LinkedHashMap<String, PropertyInfo> properties = sProperties.get(c);
            if (properties != null) {
                PropertyInfo property = properties.get(key);
                if (property != null) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * Every property an object of ownerClass has, each once: the base class's first, in the order
     * they were made, and for a name a subclass has taken over, the subclass's property.
     */
    public static synchronized List<PropertyInfo> getProperties(Class<?> ownerClass) {
        ArrayList<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = ownerClass; c != null; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        ArrayList<PropertyInfo> result = new ArrayList<>();
        IdentityHashMap<PropertyInfo, Boolean> seen = new IdentityHashMap<>();
        for (Class<?> c : chain) {
            LinkedHashMap<String, PropertyInfo> properties = sProperties.get(c);
            if (properties == null) {
                continue;
            }
            for (PropertyInfo property : properties.values()) {
                PropertyInfo own = findProperty(ownerClass, property.name);
                if (own != null && !seen.containsKey(own)) {
                    seen.put(own, Boolean.TRUE);
                    result.add(own);
                }
            }
        }
        return result;
    }

    public static synchronized ClassCreator findCreator(Class<?> objectClass) {
        return sClassCreators.get(objectClass);
    }

    /**
     * A new object of the class registered for tagName, made for context; null for a tag no class
     * has.
     */
    public static Object createObject(XmlStore.XmlContext context, String tagName) {
        ClassCreator creator;
        synchronized (ClassRegistry.class) {
            creator = sTagCreators.get(StringUtils.toLowerCase(tagName));
        }
        if (creator == null) {
            log.debug("No class for tag " + tagName);
            return null;
        }
        return creator.create(context);
    }
}
