/*
 * Callbacks for an m3u8 download: start, progress as two counts, success and error.
 */
package com.zalbezo.needs.base.download;

public interface M3u8DownloadListener {

	void onDownloadSuccess();

	void onDownloadStart();

	void onDownloadProgress(long itemPos, long itemsize);

	void onDownloadError(String errorInfo);
}
