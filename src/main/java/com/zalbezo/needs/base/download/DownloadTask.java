/*
 * Downloads one node, choosing a route from its vid: a vid not starting with "VID-" uses the Polyv
 * SDK downloader, a "VID-" vid uses an M3u8Downloader for the node's downloadUrl, and an empty vid
 * uses the node's own download method. The queue calls execute, which runs run on the calling
 * thread. The two SDK routes only start their downloader there and report progress, success and
 * failure later through callbacks, while the node route completes before run returns. Every route
 * reports to the optional listener, frees the task's queue slot, and on error adds the task to the
 * failed queue.
 */
package com.zalbezo.needs.base.download;

import android.util.Log;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.common.StringUtils;
import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;

/**
 * 下载任务
 *
 */
public class DownloadTask implements Runnable {

	/**
	 * Set by DownloadQueue when the task is queued; the node route and the exception path of run
	 * use it, so it must be set before run.
	 */
	private DownloadQueue queue;

	private DownloadNode node;
	private DownloadListener listener;
	/**
	 * Cleared at the start of each run and set by cancel; only isCancelled reads it.
	 */
	private boolean isCanceled = false;

	/**
	 * Created on the first run of the Polyv route and reused later, so a resumed task restarts the
	 * same downloader with its listener attached.
	 */
	public PolyvDownloader polyvDownloader;

	/**
	 * Created once like polyvDownloader and restarted on later runs.
	 */
	public M3u8Downloader m3u8Downloader;

	public DownloadTask(DownloadNode node) {
		this(node, null);
	}

	public DownloadTask(DownloadNode node, DownloadListener listener) {
		super();
		this.listener = listener;
		this.node = node;
	}

	public void cancel() {
		isCanceled = true;
		// Only the SDK downloaders are stopped here; the node route gets just the flag.
		if (polyvDownloader != null) {
			polyvDownloader.stop();
			// The cast holds because a downloader is only created after run has cast the node the
			// same way.
			Log.e("DownloadTask", " stop  Vid  is" + ((NDDonwloadVideoNode) node).getVid());

		}
		if (m3u8Downloader != null) {
			m3u8Downloader.stop();
			Log.e("DownloadTask", " stop  VID- Vid  is" + ((NDDonwloadVideoNode) node).getVid());
		}

	}

	@Override
	public boolean equals(Object object) {
		// Tasks with equal nodes are equal, which lets the queue's contains and remove match a new
		// task for the same node; otherwise identity decides.
		if (!(object instanceof DownloadTask)) {
			return false;
		}
		if (((DownloadTask) object).node.equals(node)) {
			return true;
		}
		return super.equals(object);
	}

	public void execute() {
		// Runs on the caller's thread, not on a new one.
		run();
	}

	public DownloadListener getListener() {
		return listener;
	}

	public DownloadNode getNode() {
		return node;
	}

	public boolean isCancelled() {
		return isCanceled;
	}

	public void onTaskProgressUpdate(Integer progress) {
		if (listener != null) {
			listener.updateProcess(node);
		}
	}

	@Override
	public void run() {
		// Reset so a task cancelled earlier can run again after beginTask queues it again.
		isCanceled = false;
		if (listener != null) {
			listener.preDownload(node);
		}
		try {
			Thread.yield();
			final NDDonwloadVideoNode ndNode = (NDDonwloadVideoNode) node;
			// Polyv vids go through the Polyv SDK, "VID-" vids are m3u8 streams
			if (!StringUtils.isEmpty(ndNode.getVid()) && !ndNode.getVid().startsWith("VID-")) {
				if (polyvDownloader == null) {
					polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(ndNode.getVid(), 2);
					Log.e("DownloadTask", " new  " + ndNode.getVid());

					polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {

						@Override
						public void onDownloadSuccess() {
							// finishDownload fires only when the node itself reports completion;
							// the slot is freed either way.
							if (listener != null && node.isDownloadOver()) {
								listener.finishDownload(ndNode);
							}
							// The slot is freed for the task NDManger.mDownloadTasks holds for
							// this section id, on whichever queue getInstance returns at that
							// moment.
							DownloadTask task = NDManger.mDownloadTasks.get(ndNode.getSectionId());
							DownloadQueue.getInstance().completeTask(task);
							// Releases the SDK's downloader for this vid after success; the
							// failure path keeps it.
							PolyvDownloaderManager.clearPolyvDownload(ndNode.getVid(), 2);
						}

						@Override
						public void onDownload(long current, long total) {

							// Scales the SDK's counts to the node's size: fileSize 2,000,000 with
							// current 30 of total 120 gives 2,000,000 * 30 / 120 = 500,000;
							// multiplying first keeps the long division precise.
							ndNode.downloadSize = ndNode.fileSize * current / total;
							// Both database writes run on every progress callback.
							ndNode.updateVideoNodeInDB();
							ndNode.updateDownloadSizeInDB();
							if (listener != null) {
								listener.updateProcess(ndNode);
							}
						}

						@Override
						public void onDownloadFail(String errorInfo) {
							Log.e("onDownloadFail", errorInfo);
							if (listener != null) {
								listener.errorDownload(ndNode, errorInfo);
							}
							DownloadTask task = NDManger.mDownloadTasks.get(ndNode.getSectionId());
							DownloadQueue.getInstance().completeTask(task);
							DownloadQueue.getInstance().addToFailedQueue(task);

						}
					});
				}

				polyvDownloader.start();
				Log.e("DownloadTask", " start  " + ndNode.getVid());
			} else if (!StringUtils.isEmpty(ndNode.getVid()) && ndNode.getVid().startsWith("VID-")) {

				Log.e("DownloadTask", " m3u8    " + ndNode.getVid() + "  download Url ==>" + ndNode.downloadUrl);
				// Built once with the URL at that time; a later change to downloadUrl does not
				// reach an existing downloader.
				if (m3u8Downloader == null) {
					m3u8Downloader = new M3u8Downloader(ndNode.getVid(), ndNode.downloadUrl);
					m3u8Downloader.setM3u8ProressListener(new M3u8DownloadListener() {

						@Override
						public void onDownloadSuccess() {
							if (listener != null && node.isDownloadOver()) {
								listener.finishDownload(ndNode);
							}
							DownloadTask task = NDManger.mDownloadTasks.get(ndNode.getSectionId());
							DownloadQueue.getInstance().completeTask(task);
						}

						@Override
						public void onDownloadStart() {

						}

						@Override
						public void onDownloadProgress(long current, long total) {

							ndNode.downloadSize = ndNode.fileSize * current / total;
							ndNode.updateVideoNodeInDB();
							ndNode.updateDownloadSizeInDB();
							if (listener != null) {
								listener.updateProcess(ndNode);
							}
						}

						@Override
						public void onDownloadError(String errorInfo) {

							Log.e("onDownloadFail", errorInfo);
							if (listener != null) {
								listener.errorDownload(ndNode, errorInfo);
							}
							DownloadTask task = NDManger.mDownloadTasks.get(ndNode.getSectionId());
							DownloadQueue.getInstance().completeTask(task);
							DownloadQueue.getInstance().addToFailedQueue(task);

						}
					});
				}
				m3u8Downloader.start();

			} else {
				// The node downloads with this task as its argument and returns when done;
				// finishDownload then fires only if the node reports completion.
				node.download(this);
				if (listener != null && node.isDownloadOver()) {
					listener.finishDownload(node);
				}
				queue.completeTask(this);
			}
		} catch (Exception e) {
			// Catches only failures thrown on this thread, such as a node that is not an
			// NDDonwloadVideoNode or a downloader failing to start; errors inside SDK downloads
			// arrive through their fail callbacks.
			e.printStackTrace();
			String desc = e.getMessage();
			if (listener != null) {
				listener.errorDownload(node, desc);
			}
			// On an exception the task frees its slot and goes to the failed queue; its file and
			// row stay for a later retry.
			queue.completeTask(this);
			queue.addToFailedQueue(this);
		}

	}

	public void setDownloadQueue(DownloadQueue downloadQueue) {
		queue = downloadQueue;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setNode(DownloadNode node) {
		this.node = node;
	}

}
