/*
 * Builds, fills and shows a themed dialog in one call; the caller keeps the returned dialog so it
 * can dismiss it later.
 */
package com.cyvara.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class NDDialog {

	/**
	 * Shows view as the whole content of a new dialog with the given theme and returns the dialog.
	 */
	public static Dialog show(View view, int styleRes, Context context) {
		Dialog dialog = new Dialog(context, styleRes);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
}
