/*
 * Wraps one SharedPreferences file opened in private mode. getUserDefaults opens it by name, and
 * every put or clear writes through commit at once.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file. Missing strings read as "" and missing booleans as false.
 */
public class NDUserDefaults {

	private SharedPreferences preferences;

	private NDUserDefaults(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static NDUserDefaults getUserDefaults(Context context, String fileName) {
		// Each call makes a new wrapper; wrappers made with the same name share one preferences
		// file.
		return new NDUserDefaults(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
	}

	/**
	 * A null value removes the key.
	 */
	public void putString(String key, String value) {
		// commit finishes the write on the calling thread before returning.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Removes every key of this file.
	 */
	public void clearData(Context context) {
		preferences.edit().clear().commit();
	}
}
