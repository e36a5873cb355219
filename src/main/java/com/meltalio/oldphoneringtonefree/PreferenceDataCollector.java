/*
 * Wraps SharedPreferences access. Each helper opens the named preference file in private mode and
 * reads or writes one int or string key. Readers return the given default when the key is absent.
 * Writers get a fresh editor, put a single value and commit synchronously, so each write is its
 * own disk commit. The string constants are the key and file names that callers pass in.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceDataCollector {
	public static final String NUMBER = "NUMBER";
	public static final String RATE = "rate";
	public static final String RATECOUNT = "ratecount";
	public static final String IAP = "IAP";
	public static final String RUNTIME_SCORE = "RUNTIME_SCORE";

	/**
	 * A file name callers can pass as prefname; the helpers take the file name on every call
	 * rather than fixing one.
	 */
	public static final String PREF_NAME = "PUZZLE";
	public static final int MODE = Context.MODE_PRIVATE;

	public static final String GoogleOrAmazon="googleoramazon";
	public static final String PAYLOAD = "PAYLOAD";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String HIGH_SCORE = "HIGH_SCORE";
	public static final String INDEX_POSITION = "INDEX POSITION";
	public static final String NEW_RECORD = "RUNTIME_SCORE";
	public static final String ANIMAL_TYPE = "ANIMAL TYPE";
	public static final String AD = "AD";
	public static final String PUZZLE_SIZE = "PUZZLE SIZE";
	public static final String DEFAULTLOCALE = "DEFAULTLOCALE";
	public static final String SOUND = "SOUND";	
	public static final String UNLOCK_POSITION = "UNLOCK POSITION";
 	public static SharedPreferences getPreferences(Context context, String prefname) {
		return context.getSharedPreferences(prefname, MODE);
	}
 	
	/**
	 * A new editor per call; changes reach storage only when a caller commits or applies them.
	 */
	public static SharedPreferences.Editor getEditor(Context context, String prefname) {
		return getPreferences(context,prefname).edit();
	}
 	public static int readInteger(Context context, String key, int defValue, String prefname) {
		return getPreferences(context, prefname).getInt(key, defValue);
	}
 	
	public static String readString(Context context, String key, String defValue, String prefname) {
		return getPreferences(context, prefname).getString(key, defValue);
	}
	
	public static void writeInteger(Context context, String key, int value, String prefname) {
		// commit blocks until the value is written, so frequent calls here run disk writes on the
		// calling thread.
		getEditor(context,prefname).putInt(key, value).commit();
	}
	public static void writeString(Context context, String key, String value, String prefname) {
		getEditor(context,prefname).putString(key, value).commit();
	}
}
