/*
 * Wraps the app's private preferences file so callers read and write boolean flags by key. Each
 * getInstance call builds a new wrapper over the same named file.
 */
package com.elvania.and.resto.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, for small flags such as the first-run hints.
 */
public class SharedPreference {

	private static final String PREFS_NAME = "RestoPrefs";
	private SharedPreferences prefs;

	private SharedPreference(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreference getInstance(Context context) {
		return new SharedPreference(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getBoolean right after sees the new value.
		prefs.edit().putBoolean(key, value).apply();
	}
}
