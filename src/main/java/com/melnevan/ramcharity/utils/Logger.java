package com.melnevan.ramcharity.utils;

import android.util.Log;

/**
 * Hands log lines on to android.util.Log. A null message is logged as "null" instead of making
 * Log throw.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
