/*
 * Stand-in for Baidu Mobile Statistics' com.baidu.mobstat.StatService (an app statistics SDK, not
 * served by Maven Central). A plain stand-in: it takes every call and records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setSessionTimeOut(int seconds) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval,
			boolean onlyWifi) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	/**
	 * This does nothing, while Baidu's StatService starts a page visit here and onPause ends it.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
