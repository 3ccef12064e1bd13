/*
 * Passes a debug message and its tag straight to the Android log.
 */
package com.zalbezo.needs.base;

import android.util.Log;

public class NDLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
