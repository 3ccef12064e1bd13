/*
 * Holds the version check answer read-only. UpdateManager compares versionCode with the installed
 * app's code and shows versionName, updateLog and downloadUrl in its dialog.
 */
package com.zalbezo.needs.app.bean;

/**
 * Answer of app_version_check: the newest version's code and name, where to download it and what
 * it changes.
 */
public class Update {

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
}
