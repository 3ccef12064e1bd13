/*
 * Callbacks a download task makes as a node prepares, fails, progresses or finishes.
 */
package com.zalbezo.needs.base.download;

public interface DownloadListener {
	/**
	 * preDownload,error，updateProcess，finished四种操作状态
	 */
	 void preDownload(DownloadNode node);
	
	 void errorDownload(DownloadNode node, String errorInfo);

	 void updateProcess(DownloadNode node);

	 void finishDownload(DownloadNode node);
}
