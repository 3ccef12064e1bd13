/*
 * Stand-in for the video cloud SDK's downloader registry com.easefun.polyvsdk.PolyvDownloaderManager
 * (the SDK is not served by Maven Central): one PolyvDownloader per vid and bit rate, kept until it
 * is cleared.
 */
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {

	private static final Map<String, PolyvDownloader> downloaders = new HashMap<String, PolyvDownloader>();

	public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
		String key = vid + "_" + bitRate;
		PolyvDownloader downloader = downloaders.get(key);
		if (downloader == null) {
			downloader = new PolyvDownloader(vid, bitRate);
			downloaders.put(key, downloader);
		}
		return downloader;
	}

	public static synchronized void clearPolyvDownload(String vid, int bitRate) {
		downloaders.remove(vid + "_" + bitRate);
	}
}
