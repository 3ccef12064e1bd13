/*
 * Base for the table helpers: it holds a Context and wraps ContentResolver insert, delete, bulk
 * insert and update. Each wrapper is synchronized on the handle and turns exceptions into a null,
 * false or zero return instead of throwing.
 */
package com.zalbezo.needs.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class DBHandle {

	public Context mContext = null;

	protected DBHandle(Context context) {
		mContext = context;
	}

	public synchronized Uri insert(Uri uri, ContentValues cv) {
		Uri ret = null;
		if (cv == null) {
			return null;
		}
		try {
			ret = mContext.getContentResolver().insert(uri, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public synchronized int delete(Uri uri, String where) {
		int ret = 0;
		try {
			ret = mContext.getContentResolver().delete(uri, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reports true whenever bulkInsert returns without throwing, however many rows it inserted; it
	 * returns false only for a null array or an exception.
	 */
	public synchronized boolean multiInsert(Uri uri, ContentValues[] cv) {
		boolean bok = false;
		if (cv == null) {
			return false;
		}
		try {
			mContext.getContentResolver().bulkInsert(uri, cv);
			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bok;
	}

	/**
	 * Refuses an update that has values but no where clause, returning 0 so the whole table is not
	 * rewritten. Exceptions are dropped without printing and also yield 0.
	 */
	public synchronized int update(Uri uri, String where, ContentValues newValues) {
		int count = 0;
		if (newValues != null&&TextUtils.isEmpty(where)) {
			return count;
		}
		try {
			count = mContext.getContentResolver().update(uri, newValues, where, null);
		} catch (Exception e) {
		}
		return count;
	}

}
