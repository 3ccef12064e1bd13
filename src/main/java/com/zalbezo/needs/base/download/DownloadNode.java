/*
 * Base of a downloadable item. It holds the source URL, the target file name and the byte counts
 * from which progress and completion are derived. Subclasses supply the transfer, saving,
 * cancelling and deleting.
 */
package com.zalbezo.needs.base.download;

/**
 * Something a DownloadTask downloads: where from, into which file, and how far it has got.
 */
public abstract class DownloadNode {

	public String downloadUrl;
	public String filename;
	/** Total size in bytes; 0 or less while unknown. */
	public long fileSize;
	public long downloadSize;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFilename() {
		return filename;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	/**
	 * Downloaded share in percent; 0 while the size is unknown.
	 */
	public int getDownloadProgress() {
		if (fileSize <= 0) {
			return 0;
		}
		// Multiplies before dividing so small shares are not lost; for example, 1,234 of 5,000
		// bytes gives 123400 / 5000 = 24 after truncation.
		return (int) (downloadSize * 100 / fileSize);
	}

	public boolean isDownloadOver() {
		return fileSize > 0 && downloadSize >= fileSize;
	}

	/**
	 * Downloads on the calling thread and returns the bytes fetched, or -1 on failure.
	 */
	public abstract long download(DownloadTask task);

	public abstract void saveFileToLocal();

	public abstract void cancel();

	public abstract void deleteFileFromLocal();

	/**
	 * Nodes of the same kind with the same download URL are the same download. A node without a
	 * URL only equals itself.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || object.getClass() != getClass()) {
			return false;
		}
		return downloadUrl != null && downloadUrl.equals(((DownloadNode) object).downloadUrl);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal URLs give equal hashes, and a node without a URL falls back to its
		// identity hash.
		return downloadUrl != null ? downloadUrl.hashCode() : System.identityHashCode(this);
	}
}
