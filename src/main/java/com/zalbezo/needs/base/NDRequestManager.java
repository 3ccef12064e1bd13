/*
 * Holds one shared Volley RequestQueue, which init creates and starts with a disk cache and a
 * HurlStack network.
 */
package com.zalbezo.needs.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class NDRequestManager {

	private static RequestQueue mRequestQueue;

	/**
	 * Throws IllegalStateException until init has run.
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("Not initialized");
		}
	}

	/**
	 * Must call init first before using getRequestQueue.
	 */
	public static void init(Context context, String cacheRoot, String cacheFolder) {
		// The cache lives in the folder cacheFolder under cacheRoot. Calling init again replaces
		// the shared queue.
		NDRequestManager.mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cacheRoot, cacheFolder)), new BasicNetwork(new HurlStack()));
		NDRequestManager.mRequestQueue.start();
	}

}
