/*
 * Saves a SharedPreferences editor through apply, which is looked up once by reflection when the
 * class loads. It falls back to commit when that method is absent or the reflective call fails.
 */
package com.syrovia.common;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences.Editor Compat
 *
 */
public class EditorCompat {
	
	private static final Method applyMethod = findApplyMethod();

	static void applyEditor(SharedPreferences.Editor editor) {
		try {
			if (applyMethod != null) {
				applyMethod.invoke(editor);
				return;
			}
		} catch (IllegalArgumentException ignored) {
		} catch (IllegalAccessException ignored) {
		} catch (InvocationTargetException ignored) {
		}
		// Reached only when apply was not found or the call threw.
		editor.commit();
	}

	private static Method findApplyMethod() {
		try {
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException ignored) {
		}
		return null;
	}

}
