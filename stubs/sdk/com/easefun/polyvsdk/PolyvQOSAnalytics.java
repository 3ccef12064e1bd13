/*
 * Stand-in for the video cloud SDK's quality-of-service reporter com.easefun.polyvsdk.PolyvQOSAnalytics
 * (the SDK is not served by Maven Central). The stand-in sends nothing anywhere: a playback error
 * report is written to the log.
 */
package com.easefun.polyvsdk;

import android.util.Log;

public class PolyvQOSAnalytics {

	private static final String TAG = "PolyvQOSAnalytics";

	public static void error(String pid, String vid, String errorType, String param1, String param2,
			String param3, String param4, String qosParam, String detail) {
		Log.w(TAG, "error " + errorType + " vid=" + vid + " pid=" + pid + " param=" + qosParam
				+ " " + param1 + " " + param2 + " " + param3 + " " + param4 + " : " + detail);
	}
}
