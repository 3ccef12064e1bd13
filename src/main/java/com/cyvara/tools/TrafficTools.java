/*
 * Returns bytes received by this app's UID, or 0 when TrafficStats reports UNSUPPORTED.
 */
package com.cyvara.tools;

import android.net.TrafficStats;

public class TrafficTools {

	public static long getUidRxBytes() {
		int uId = android.os.Process.myUid();
		return (TrafficStats.getUidRxBytes(uId) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidRxBytes(uId)));
	}
}
