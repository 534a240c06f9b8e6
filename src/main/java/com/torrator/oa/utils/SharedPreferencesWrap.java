/*
 * Reads and writes string entries in one private preferences file of the application, and can
 * erase every entry at once.
 */
package com.torrator.oa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（公司位置信息等）
 */
public class SharedPreferencesWrap {

	private static final String NAME = "torrator_oa";
	private final SharedPreferences mShared;

	private SharedPreferencesWrap(Context context) {
		mShared = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesWrap getInstance(Context context) {
		// Builds a new wrapper on every call, but all of them read and write the same file, so a
		// write through one is seen by the others.
		return new SharedPreferencesWrap(context);
	}

	public SharedPreferences getShared() {
		return mShared;
	}

	public String getString(String key, String defValue) {
		return mShared.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		mShared.edit().putString(key, value).commit();
	}

	public void clearSharedPreferences() {
		mShared.edit().clear().commit();
	}
}
