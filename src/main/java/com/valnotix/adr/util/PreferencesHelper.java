/*
 * Static wrappers that read and write the app's default SharedPreferences through the application
 * context, with one pair of methods for each type: boolean, integer and string. Each save opens an
 * editor, puts one value and writes it with commit(), so it runs synchronously on the calling
 * thread. The string constants are the keys callers pass in, and the two int constants are values
 * for storage location.
 */
package com.valnotix.adr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valnotix.adr.AppDataRoom;

public class PreferencesHelper{
	// List all preference keys in this class. This will be helpful in case of any Java compilation issue due to accidental typo.
    public final static String PREFERENCES_EXT_STORAGE = "preferencesExtStoragePath";

	public final static int PREFERENCES_STORAGE_EXTERNAL = 0;
	public final static int PREFERENCES_STORAGE_INTERNAL = 1;

    public final static String PREFERENCES_BCCADDRESS = "preferencesBccAddress";
    public final static String PREFERENCES_AUTOUPDATE  = "preferencesAutoUpdate";
    public final static String PREFERENCES_STORAGE = "preferencesStorage";
	public static void SaveBooleanPreference(String PREFS, boolean value){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS, value);
		
		// commit() writes to disk before returning; the boolean result it returns is dropped.
		editor.commit();
	}
	
	public static boolean GetBooleanPreference(String PREFS, boolean defaultVal){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREFS, defaultVal);
	}
	
	public static void SaveIntegerPreference(String PREFS, Integer value){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS, value);
		
		editor.commit();
	}
	
	/**
	 * The Integer default is unboxed for getInt, so a null default throws NullPointerException.
	 */
	public static Integer GetIntegerPreference(String PREFS, Integer defaultVal){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// getInt throws ClassCastException if the key already holds a value of another type.
		return prefs.getInt(PREFS, defaultVal);
	}

	public static void SaveStringPreference(String PREFS, String value){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS, value);

		editor.commit();
	}

	public static String GetStringPreference(String PREFS, String defaultVal){
		Context context = AppDataRoom.getInstance().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns defaultVal only when the key is absent.
		return prefs.getString(PREFS, defaultVal);
	}
}
