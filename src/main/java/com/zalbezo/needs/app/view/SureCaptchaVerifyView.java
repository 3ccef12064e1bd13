package com.zalbezo.needs.app.view;

import android.content.Context;

/**
 * The name the register, forget-password and bind-mobile screens use for the "confirm this mobile
 * number" view. It is MoblieVerifyView (same layout, same calls); this class only gives it that
 * name, and its IConfimListener is MoblieVerifyView's.
 */
public class SureCaptchaVerifyView extends MoblieVerifyView {

	public SureCaptchaVerifyView(Context context) {
		super(context);
	}

	public interface IConfimListener extends MoblieVerifyView.IConfimListener {
	}
}
