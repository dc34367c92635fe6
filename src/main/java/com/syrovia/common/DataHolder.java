package com.syrovia.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands values from one screen to the next: the caller puts them under a key before starting a
 * screen, and that screen gets them by the same key. Values stay until removed or replaced.
 */
public class DataHolder {
    protected static volatile DataHolder instance;

    protected final Map<String, Object> values = new HashMap<>();

    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    /**
     * The value put under key, or null.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * Replaces any value already under key.
     */
    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
