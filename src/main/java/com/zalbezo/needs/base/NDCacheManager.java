/*
 * Lazily created singleton whose init builds a Volley ImageLoader over the shared request queue
 * and a two-level cache. Lookups check memory first, then the file named by the key's MD5, and a
 * disk hit is put back into memory. Stores go to memory at once and to disk on one background
 * thread, which then trims the folder by size.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.zalbezo.needs.app.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the app's image loader. Images are fetched through the NDRequestManager queue, kept in a
 * memory cache and written to a folder as compressed files, from which they are read back after a
 * restart.
 */
public class NDCacheManager {

	/** Where loaded images are kept besides memory. */
	public enum CacheType {
		DISK
	}

	/**
	 * Created by the first getInstance call; getInstance is synchronized, so two threads cannot
	 * create two instances.
	 */
	private static NDCacheManager instance;

	private ImageLoader mImageLoader;

	private NDCacheManager() {
	}

	public static synchronized NDCacheManager getInstance() {
		if (instance == null) {
			instance = new NDCacheManager();
		}
		return instance;
	}

	/**
	 * Must run after NDRequestManager.init. cacheSize in bytes bounds both the memory cache and
	 * the files in cacheDir, which are written with the given format and quality.
	 */
	public void init(Context context, String cacheDir, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		// getImageLoader returns null until this has run; calling it again replaces the loader and
		// its caches.
		mImageLoader = new ImageLoader(NDRequestManager.getRequestQueue(), new DiskImageCache(
				new File(cacheDir), cacheSize, compressFormat, quality));
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Bitmaps by cache key, bounded by their byte count.
	 */
	private static class MemoryImageCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		MemoryImageCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes, so the LruCache limit is in bytes: a 200×200 ARGB_8888 bitmap has
			// 800-byte rows and counts 160,000.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}

	/**
	 * Memory cache in front of one file per image, named by the MD5 of the cache key. Files are
	 * written on a background thread; when the folder's cache files pass maxBytes the least
	 * recently written ones are deleted. Other files in the folder are left alone.
	 */
	private static class DiskImageCache extends MemoryImageCache {

		private final File dir;
		private final long maxBytes;
		private final Bitmap.CompressFormat format;
		private final int quality;
		/**
		 * A single thread, so writes and trims never overlap.
		 */
		private final ExecutorService writer = Executors.newSingleThreadExecutor();

		DiskImageCache(File dir, int maxBytes, Bitmap.CompressFormat format, int quality) {
			super(maxBytes);
			this.dir = dir;
			this.maxBytes = maxBytes;
			this.format = format;
			this.quality = quality;
		}

		@Override
		public Bitmap getBitmap(String url) {
			// Runs on the caller's thread, so a disk hit decodes the file there before returning.
			Bitmap bitmap = super.getBitmap(url);
			if (bitmap == null) {
				File file = fileFor(url);
				if (file.isFile()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						// Calling super skips the disk write, since the file already exists.
						super.putBitmap(url, bitmap);
					}
				}
			}
			return bitmap;
		}

		@Override
		public void putBitmap(final String url, final Bitmap bitmap) {
			// The bitmap is in memory before its file exists, so a lookup right after this call
			// still hits memory.
			super.putBitmap(url, bitmap);
			writer.execute(new Runnable() {
				public void run() {
					write(fileFor(url), bitmap);
					trim();
				}
			});
		}

		private File fileFor(String url) {
			return new File(dir, MD5.getMD5(url));
		}

		private void write(File file, Bitmap bitmap) {
			FileOutputStream out = null;
			try {
				// Recreates the folder on each write in case it has gone missing.
				dir.mkdirs();
				out = new FileOutputStream(file);
				bitmap.compress(format, quality, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void trim() {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			List<File> cached = new ArrayList<File>();
			long total = 0;
			for (File file : files) {
				// Only names of 32 lowercase hex digits are counted and deleted, so files from
				// MD5.getMD5 are trimmed only if it yields that form.
				if (file.isFile() && file.getName().matches("[0-9a-f]{32}")) {
					cached.add(file);
					total += file.length();
				}
			}
			// Oldest write comes first; rewriting a key refreshes its time, while reads do not.
			Collections.sort(cached, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File file : cached) {
				// With a 10 MB limit and 12 MB of files, deleting a 1.5 MB oldest file leaves 10.5
				// MB, so the next file is deleted too.
				if (total <= maxBytes) {
					break;
				}
				total -= file.length();
				file.delete();
			}
		}
	}
}
