/*
 * Wraps the private preferences file "itcast". putValue stores a string under a key and commits it
 * at once through the one editor created in the constructor. getValue reads the string back, or
 * returns the given fallback when the key is absent.
 */
package com.nortator.a.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Shap {
	SharedPreferences preference;
	SharedPreferences.Editor edit;

	@SuppressLint("CommitPrefEdits")
	public Shap(Context ctx) {
		preference = ctx.getSharedPreferences("itcast", Context.MODE_PRIVATE);
		edit = preference.edit();
	}

	public void putValue(String key, String value) {
		edit.putString(key, value);
		edit.commit();
	}

	public String getValue(String key, String dValue) {
		return preference.getString(key, dValue);
	}
}
