/*
 * Wraps one private SharedPreferences file and offers a shared default instance for a fixed file
 * name. The put methods write into a single editor created on first use. commit saves the changes
 * synchronously and drops that editor, so values put but never committed are not saved. Enums are
 * stored as their toString text and read back through EnumUtil.parse, with defValue as the
 * fallback.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefConfig {
	private PrefConfig() {
		this("DzPrefConfig");
	}

	protected static PrefConfig instance = null;

	public static PrefConfig getInstance() {
		if(instance == null) {
			synchronized (PrefConfig.class) {
				if(instance == null) {
					instance = new PrefConfig();
				}
			}
		}
		return instance;
	}

	protected final SharedPreferences prefs;
	protected SharedPreferences.Editor editor;

	public PrefConfig(String name) {
		prefs = DzApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		if(editor == null)
			editor = prefs.edit();
		return editor;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public <T extends Enum<T>> T getEnum(T[] values, String key, T defValue) {
		return EnumUtil.parse(values, getString(key, defValue == null ? null : defValue.toString()), defValue);
	}


	public PrefConfig putString(String key, String value) {
		getEditor().putString(key, value);
		return this;
	}

	public <T extends Enum<T>> PrefConfig putEnum(String key, T value) {
		return putString(key, value == null ? null : value.toString());
	}

	public PrefConfig commit() {
		if(editor != null) {
			editor.commit();
			// Nulling the editor makes the next put start a fresh one.
			editor = null;
		}
		return this;
	}
}
