/*
 * Boolean get and save by key in the default shared preferences of the given context.
 */
package sytazo.messages.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences.
 */
public class Preferences {

	public static boolean get(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void save(Context context, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so a following get
		// already sees the value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

}
