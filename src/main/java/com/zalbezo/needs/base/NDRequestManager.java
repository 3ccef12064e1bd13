package com.zalbezo.needs.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class NDRequestManager {

	private static RequestQueue mRequestQueue;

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
	public static void init(Context context, String cmd, String targeturl) {
		NDRequestManager.mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cmd, targeturl)), new BasicNetwork(new HurlStack()));
		NDRequestManager.mRequestQueue.start();
	}

}
