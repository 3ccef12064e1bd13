package com.zalbezo.needs.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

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
		NDRequestManager.mRequestQueue = Volley.newRequestQueue(context, cmd, targeturl);
	}

}
