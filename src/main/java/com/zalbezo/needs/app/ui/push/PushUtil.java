/*
 * Declares showNotification, which takes an icon, ticker text, title and content, alongside a
 * static id counter, a context and a notification.
 */
package com.zalbezo.needs.app.ui.push;

import android.app.Notification;
import android.content.Context;

public class PushUtil {

	private static int notification_id = 0;
	private Context mContext;
	private Notification notification = null;

	public void showNotification(int icon, String tickertext, String title,
			String content) {
	}
}
