/*
 * Thin wrapper over one private SharedPreferences file, which every method opens by name. Writes
 * use commit, which saves synchronously and blocks the calling thread, so a put returns only after
 * the value is written.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写同一个偏好设置文件
 */
public class SimplePreferences {
	private static final String PREFS_NAME = "lanveria_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
