package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text settings kept in the app's SharedPreferences.
 */
public class Prefs {

	private SharedPreferences mPrefs;

	public Prefs(Context ctx) {
		mPrefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** The stored text, or "" when unset. */
	public String getPreference(String key) {
		return mPrefs.getString(key, "");
	}

	public void setPreference(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}
}
