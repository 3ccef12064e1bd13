/*
 * Stand-in for the video cloud SDK's client singleton com.easefun.polyvsdk.PolyvSDKClient (the SDK is
 * not served by Maven Central). Only what the tree calls: the download folder of vid files, which is
 * the app's own video folder (Contants.VIDEO_PATH, read at each call because NDManger sets it at
 * start), and the values IjkUtil reads. The stand-in runs no local media server and has no account.
 */
package com.easefun.polyvsdk;

import com.zalbezo.needs.base.Contants;

import java.io.File;

public class PolyvSDKClient {

	private static PolyvSDKClient instance;

	private PolyvSDKClient() {
	}

	public static synchronized PolyvSDKClient getInstance() {
		if (instance == null) {
			instance = new PolyvSDKClient();
		}
		return instance;
	}

	/** The folder vid files are downloaded into, or null while the app has no video folder. */
	public File getDownloadDir() {
		if (SDKUtil.isEmpty(Contants.VIDEO_PATH)) {
			return null;
		}
		return new File(Contants.VIDEO_PATH);
	}

	/** MD5 of the time stamp followed by the video id. */
	public String getSignToString(String ts, String pvid) {
		return SDKUtil.MD5(ts + pvid);
	}

	/** Port of the SDK's local media server; the stand-in runs none, so 0. */
	public int getPort() {
		return 0;
	}

	/** The video cloud account id; the stand-in has no account, so empty. */
	public String getUserId() {
		return "";
	}
}
