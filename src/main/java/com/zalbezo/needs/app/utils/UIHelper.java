/*
 * Shows a message as a short toast in the given Context.
 */
package com.zalbezo.needs.app.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	/**
	 * Shows msg in a short toast.
	 */
	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
