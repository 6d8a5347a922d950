/*
 * Reads and writes the app's settings and the stored login in one private preferences file, opened
 * again through RamCharityApp's context on every call. Every write here is committed with commit,
 * which writes synchronously on the calling thread and drops the boolean result.
 */
package com.melnevan.ramcharity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnevan.ramcharity.RamCharityApp;

/**
 * The app's settings, kept in one SharedPreferences file of RamCharityApp.
 */
public class PrefsUtils {
	/**
	 * Public keys that callers pass to the generic getters and putters.
	 */
	public static final String FIRST_START = "first_start";
	public static final String IS_LOCK = "is_lock";
	public static final String NEW_VERSION_NAME = "new_version_name";

	private static final String PREFS_NAME = "ramcharity";
	/**
	 * Private keys, reached only through the login methods.
	 */
	private static final String LOGINED_NAME = "logined_name";
	private static final String LOGINED_PWD = "logined_pwd";

	private static SharedPreferences getPrefs() {
		return RamCharityApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getboolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static void putboolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static String get(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	/**
	 * Shares the get name with the String getter; SharedPreferences throws ClassCastException when
	 * a key stored as one type is read as the other.
	 */
	public static int get(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void put(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public static void put(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	/**
	 * Stored as a long, so reading the same key with get(key, int) throws ClassCastException.
	 */
	public static void put(String key, long value) {
		getPrefs().edit().putLong(key, value).commit();
	}

	/** The stored login phone, or null when none is stored. */
	public static String getLoginedName() {
		return getPrefs().getString(LOGINED_NAME, null);
	}

	public static void setLoginedName(String name) {
		// A null name makes putString remove the key, so getLoginedName returns null again.
		put(LOGINED_NAME, name);
	}

	/** The stored login password, or null when none is stored. */
	public static String getLoginedPwd() {
		return getPrefs().getString(LOGINED_PWD, null);
	}

	public static void setLoginedPwd(String pwd) {
		put(LOGINED_PWD, pwd);
	}

	/** Forgets the stored login name and password. */
	public static void clearLoginInfo() {
		// Both keys are removed in one commit.
		getPrefs().edit().remove(LOGINED_NAME).remove(LOGINED_PWD).commit();
	}
}
