/*
 * Runs a third-party sign-in through ShareSDK and reports the outcome to a caller's listener.
 * login stores the context, a new Handler and the listener in the shared singleton, then sets up
 * the platform on a background thread. ShareSDK answers through onComplete, onCancel or onError,
 * and each of these posts a Message to that Handler. handleMessage then calls the listener on the
 * thread that called login. A completed sign-in also saves the token, platform name and user id
 * before the listener is told.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

public class NDLogin implements Handler.Callback,
		PlatformActionListener {

	/**
	 * Receives one NDCommonResult per login: either success carrying the user data as text, or
	 * failure.
	 */
	public interface NDLoginBackListener {
		public void OnLoginBack(NDCommonResult result);
	}

	public enum NDLoginType {
		ND_LOGIN_TYPE_QQ("QQ"), ND_LOGIN_TYPE_WECHAT("Wechat");

		private final String logintype;

		private NDLoginType(String loginType) {
			this.logintype = loginType;
		}

		public String getLoginType() {
			return this.logintype;
		}
	};

	/**
	 * Completion is sent in Message.what, while cancel and error travel in arg1 with what left at
	 * 0. handleMessage checks what first, then arg1.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Created eagerly and shared. Each login call overwrites handler, listener and mContext, so a
	 * second login started before the first finishes sends the earlier callbacks to the newer
	 * listener.
	 */
	private static NDLogin instance = new NDLogin();
	private Handler handler;
	private NDLoginBackListener listener;

	private Context mContext;
	private String data;

	public static NDLogin loginInstance() {
		return instance;
	}

	public void login(final Context ctx, final String logType,
			NDLoginBackListener loginback) {
		mContext = ctx;
		// The Handler binds to the calling thread's Looper, so login must be called from a thread
		// that has one, such as the main thread.
		handler = new Handler(this);
		listener = loginback;
		new Thread() {
			public void run() {
				Platform plat = null;
				if (logType.equals(NDLoginType.ND_LOGIN_TYPE_QQ.getLoginType()))
					plat = ShareSDK.getPlatform(ctx, QQ.NAME);
				else if (logType.equals(NDLoginType.ND_LOGIN_TYPE_WECHAT
						.getLoginType()))
					;
				if (plat != null) {
					plat.SSOSetting(false);
					plat.setPlatformActionListener(NDLogin.this);

					// Any existing authorization is removed first, so every login asks the user
					// again instead of reusing a stored account.
					if (plat.isValid()) {
						plat.removeAccount();
					}
					// Requests the current account's profile; the listener methods below receive
					// the outcome.
					plat.showUser(null);
				}
			}
		}.start();
	}

	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_CANCEL;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// These values are persisted before the message is posted, so they are already stored when
		// the listener runs.
		NDUserDefaults.getUserDefaults(mContext, "user_info").putString(
				"token", platform.getDb().getToken());
		NDUserDefaults.getUserDefaults(mContext, "user_info").putString(
				"platform_name", platform.getName());
		NDUserDefaults.getUserDefaults(mContext, "user_info").putString(
				"sid", platform.getDb().getUserId());

		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = NDJsonUtils.format(NDJsonUtils.fromHashMap(res));
		handler.sendMessage(msg);
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_ERROR;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_COMPLETE:
			// msg.obj holds the text that NDJsonUtils produced from the response map in
			// onComplete.
			data = String.valueOf(msg.obj);
			listener.OnLoginBack(NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, "登录成功！", data));
			return false;
		}

		switch (msg.arg1) {
		case MSG_AUTH_CANCEL: {
			listener.OnLoginBack(NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, "登录失败！"));

		}
			break;
		case MSG_AUTH_ERROR: {
			listener.OnLoginBack(NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, "登录失败！"));
		}
			break;
		}

		return false;
	}
}
