/*
 * Builds a loading dialog around an animated image and provides a timer that closes a given dialog
 * after a set time. createLoginLoadingDialog stores the latest dialog and animation in static
 * fields, replacing them on each call.
 */
package com.cyvara.uikit;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvodex.app.R;

public class NDLoadDialog {
	private static Dialog loadingDialog;
	private static Animation loadingAnimation;
	public static int DIALOG_HEIGHT = 480,DIALOG_WIDTH = 366;

	/**
	 * Takes a total time, a tick interval and the dialog; once start() is called, onFinish
	 * dismisses the dialog and prints any exception from dismissing instead of throwing it. onTick
	 * does nothing.
	 */
	public static class TimeCount extends CountDownTimer {

		Dialog dialog;

		public TimeCount(long millisInFuture, long countDownInterval,
				Dialog dialog) {
			super(millisInFuture, countDownInterval);
			this.dialog = dialog;
		}

		@Override
		public void onFinish() {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	public static Dialog createLoginLoadingDialog(Context context) {
		loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.dialog_loading_anim);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.login_load_dialog, null);// 得到加载view
		View dialogView = v.findViewById(R.id.dialog_view);// 加载布局
		ImageView image = (ImageView) v.findViewById(R.id.dialog_image);
		if (loadingAnimation != null) {
			image.startAnimation(loadingAnimation);
		}
		loadingDialog = new Dialog(context, R.style.LoginLoadDialog);// 创建自定义样式dialog
		// Back cancels the dialog but a touch outside does not; the content view is laid out to
		// fill the dialog window in both directions.
		loadingDialog.setCancelable(true);// 点击返回键可以取消
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

}
