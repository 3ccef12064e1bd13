/*
 * Makes a new SimpleDateFormat on each call, because one instance must not be shared between
 * threads; any thread may call getStandardTime.
 */
package com.zalbezo.needs.app.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeTime {

	/**
	 * Formats a time in milliseconds since 1970 with a SimpleDateFormat pattern such as
	 * "yyyy-MM-dd" or "HH:mm", in the device's time zone.
	 */
	public static String getStandardTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
