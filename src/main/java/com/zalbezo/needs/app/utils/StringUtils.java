/*
 * Small text helpers: an empty check, a test for JSON object or array text, and a formatter that
 * turns a millisecond position into player time text.
 */
package com.zalbezo.needs.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Locale;

public class StringUtils {

	/**
	 * true for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * true when the text is a JSON object or array.
	 */
	public static boolean isJson(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// Only one leading value is parsed, so a bare string or number gives false, and a
			// parse error gives false through the catch.
			Object value = new JSONTokener(str).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Player time text for a position in milliseconds: "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		// Hours are not wrapped: 3,725,000 ms is 3725 s, giving "1:02:05", while 65,000 ms gives
		// "01:05".
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
