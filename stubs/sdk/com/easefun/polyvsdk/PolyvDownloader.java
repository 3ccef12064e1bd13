/*
 * Stand-in for the video cloud SDK's vid downloader com.easefun.polyvsdk.PolyvDownloader (the SDK is
 * not served by Maven Central). Only the members the tree calls. start() fetches the vid's file at
 * the downloader's bit rate from the app's server,
 *     http://<Contants.BASE_DOMAIN>/vid/<vid>/<bitRate>
 * on a thread of its own into <file>.part beside SDKUtil.getDownloadFileByVid(vid), resuming a
 * partial file with a Range request (200 starts over, 206 appends), and renames it to that file
 * when it is complete. The listener is called on that thread: onDownload(bytes on disk, file size)
 * whenever the percentage changes, then onDownloadSuccess, or onDownloadFail with the reason.
 * stop() ends the transfer without a callback, keeping the partial file for the next start().
 */
package com.easefun.polyvsdk;

import com.zalbezo.needs.base.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvDownloader {

	private final String vid;
	private final int bitRate;
	private PolyvDownloadProgressListener listener;
	/** Token of the current run; stop() and a new start() replace it, which ends the old run. */
	private volatile Object currentRun;
	private final Object fileLock = new Object();

	PolyvDownloader(String vid, int bitRate) {
		this.vid = vid;
		this.bitRate = bitRate;
	}

	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		this.listener = listener;
	}

	public void start() {
		final Object run = new Object();
		currentRun = run;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// One run at a time touches the file: a new run waits until a stopped one has left.
				synchronized (fileLock) {
					if (currentRun == run) {
						download(run);
					}
				}
			}
		}, "PolyvDownloader-" + vid);
		thread.start();
	}

	public void stop() {
		currentRun = null;
	}

	/** Removes the downloaded file of the vid and any partial one. */
	public static void deleteVideo(String vid) {
		File file = SDKUtil.getDownloadFileByVid(vid);
		file.delete();
		new File(file.getPath() + ".part").delete();
	}

	private void download(Object run) {
		File target = SDKUtil.getDownloadFileByVid(vid);
		File part = new File(target.getPath() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = target.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			long have = part.length();
			// Polyv's SDK downloads a vid from Polyv's own video cloud, not from this address.
			URL url = new URL("http://" + Contants.BASE_DOMAIN + "/vid/" + vid + "/" + bitRate);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				fail("HTTP " + code + " for vid " + vid);
				return;
			}
			String lengthHeader = conn.getHeaderField("Content-Length");
			long total = lengthHeader == null ? -1 : have + Long.parseLong(lengthHeader.trim());
			in = conn.getInputStream();
			out = new FileOutputStream(part, have > 0);
			byte[] buf = new byte[8192];
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (currentRun != run) {
					return;
				}
				out.write(buf, 0, n);
				have += n;
				if (total > 0) {
					int percent = (int) (have * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						if (listener != null) {
							listener.onDownload(have, total);
						}
					}
				}
			}
			out.close();
			out = null;
			if (total > 0 && have != total) {
				fail("vid " + vid + ": got " + have + " of " + total + " bytes");
				return;
			}
			target.delete();
			if (!part.renameTo(target)) {
				fail("vid " + vid + ": cannot move the file to " + target.getPath());
				return;
			}
			if (currentRun == run && listener != null) {
				listener.onDownloadSuccess();
			}
		} catch (IOException e) {
			if (currentRun == run) {
				fail("vid " + vid + ": " + e);
			}
		} catch (NumberFormatException e) {
			fail("vid " + vid + ": bad Content-Length");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(String reason) {
		if (listener != null) {
			listener.onDownloadFail(reason);
		}
	}
}
