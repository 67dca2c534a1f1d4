/*
 * Reads and writes string values in the app-private "sidpa" preferences file; each getInstance
 * builds a new wrapper over that same file, and unknown keys read as empty.
 */
package com.draberex.sidpa;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPref {

	private SharedPreferences pref;

	private MyPref(Context context) {
		pref = context.getSharedPreferences("sidpa", Context.MODE_PRIVATE);
	}

	public static MyPref getInstance(Context context) {
		return new MyPref(context);
	}

	public String getValue(String key) {
		return pref.getString(key, "");
	}

	public void setValue(String key, String value) {
		pref.edit().putString(key, value).apply();
	}

	public void clear() {
		pref.edit().clear().apply();
	}
}
