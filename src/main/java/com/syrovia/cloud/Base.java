package com.syrovia.cloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

/**
 * Base of the JSON data objects exchanged with the servers and kept in the cache files: their
 * public fields are what fastjson reads and writes.
 */
public class Base {
    /**
     * Result of comparing two objects: nothing changed, only their content, only their version,
     * or both.
     */
    public enum CResult {
        Equal, ContentChanged, VersionChanged, BothChanged
    }

    /**
     * A data object that can tell how it differs from another one.
     */
    public static abstract class CBase extends Base {
        /**
         * How this object differs from another; an object of another type gives BothChanged.
         */
        public abstract CResult compareTo(CBase other);

        /**
         * The result for a content change flag and a version change flag.
         */
        public static CResult union(boolean contentChanged, boolean versionChanged) {
            if (contentChanged) {
                return versionChanged ? CResult.BothChanged : CResult.ContentChanged;
            }
            return versionChanged ? CResult.VersionChanged : CResult.Equal;
        }

        /**
         * Both results together: the changes of either one.
         */
        public static CResult union(CResult result1, CResult result2) {
            if (result1 == null || result1 == CResult.Equal) return result2 == null ? CResult.Equal : result2;
            if (result2 == null || result2 == CResult.Equal || result2 == result1) return result1;
            return CResult.BothChanged;
        }
    }

    /**
     * The JSON object in the text; null when the text is empty or no JSON object.
     */
    public static JSONObject parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return JSON.parseObject(jsonString);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The object of the given class that the JSON text describes; null when the text is empty or
     * does not parse.
     */
    public static <T> T parse(String jsonString, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return JSON.parseObject(jsonString, clazz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Puts every field that has a value into the map as text (objects and lists as JSON), as
     * request parameters.
     */
    public void fieldsToMap(Map<String, String> map) {
        Object json = JSON.toJSON(this);
        if (!(json instanceof JSONObject)) return;
        for (Map.Entry<String, Object> entry : ((JSONObject) json).entrySet()) {
            Object value = entry.getValue();
            if (value == null) continue;
            if (value instanceof String) {
                map.put(entry.getKey(), (String) value);
            } else if (value instanceof Map || value instanceof Iterable) {
                map.put(entry.getKey(), JSON.toJSONString(value));
            } else {
                map.put(entry.getKey(), String.valueOf(value));
            }
        }
    }

    /**
     * The object as JSON text, indented when prettyFormat is true.
     */
    public String toString(boolean prettyFormat) {
        if (prettyFormat) {
            return JSON.toJSONString(this, SerializerFeature.PrettyFormat);
        }
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * A copy made through JSON, so objects and lists in the fields are copied too.
     */
    @Override
    public Object clone() {
        return JSON.parseObject(toString(false), getClass());
    }
}
