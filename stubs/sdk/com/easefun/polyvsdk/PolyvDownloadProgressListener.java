/*
 * Stand-in for the video cloud SDK's download listener com.easefun.polyvsdk.PolyvDownloadProgressListener
 * (the SDK is not served by Maven Central). PolyvDownloader calls it on its download thread.
 */
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {
	/** Bytes of the vid file on disk so far, and the whole file's size. */
	void onDownload(long current, long total);

	void onDownloadSuccess();

	void onDownloadFail(String errorInfo);
}
