/*
 * Reads and writes single typed values in the private "Config" preferences through one shared
 * instance and one editor created at construction. get and put choose the typed SharedPreferences
 * call from the simple class name of the default value or of the value being stored. Every put or
 * remove is saved at once through EditorCompat.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class TypedPrefs {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static TypedPrefs instance;

    @SuppressLint("CommitPrefEdits")
    TypedPrefs(Context context){
        prefs = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static TypedPrefs getInstance (Context context){
        if(instance==null){
            // The context matters only on the first call; later calls return the existing instance
            // and ignore the argument.
            instance = new TypedPrefs(context);
        }
        return instance;
    }

    public Object get(String key, Object defaultValue) {
        // defaultValue must be non-null, because its runtime class decides which getter is used; a
        // type outside the five handled, such as Double, returns null.
        String type = defaultValue.getClass().getSimpleName();
        switch (type) {
            case "String":
                return prefs.getString(key, (String) defaultValue);
            case "Integer":
                return prefs.getInt(key, (int) defaultValue);
            case "Long":
                return prefs.getLong(key, (long) defaultValue);
            case "Float":
                return prefs.getFloat(key, (float) defaultValue);
            case "Boolean":
                return prefs.getBoolean(key, (boolean) defaultValue);
            default:
                return null;
        }
    }
    public void remove(String key){
        editor.remove(key);
        EditorCompat.applyEditor(editor);
    }

    public void put (String key, Object o) {
        String type = o.getClass().getSimpleName();
        // A value of any other type writes nothing, but the editor is still applied.
        switch (type) {
            case "String":
                editor.putString(key, (String) o);
                break;
            case "Integer":
                editor.putInt(key, (int) o);
                break;
            case "Long":
                editor.putLong(key, (long) o);
                break;
            case "Float":
                editor.putFloat(key, (float) o);
                break;
            case "Boolean":
                editor.putBoolean(key, (boolean) o);
                break;
        }
        EditorCompat.applyEditor(editor);
    }

}
