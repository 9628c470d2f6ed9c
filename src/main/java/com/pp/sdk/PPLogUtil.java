/*
 * Log wrappers that default to the tag "PPLog": i and d print only while debug is true, which it
 * is from the start, while e always prints.
 */
package com.pp.sdk;

import android.util.Log;

public class PPLogUtil {
	private static final String TAG = "PPLog";
	private static boolean debug = true;

	public static boolean isDebug() { return debug; }

	public static void i(String msg) { i(TAG, msg); }

	public static void i(String tag, String msg) { if (debug) Log.i(tag, msg); }

	public static void d(String tag, String msg) { if (debug) Log.d(tag, msg); }

	public static void e(String msg) { e(TAG, msg); }

	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
