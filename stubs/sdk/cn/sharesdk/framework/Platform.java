/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in and share service, not served
 * by Maven Central). A plain stand-in: signing in always succeeds as one fixed account of the
 * platform (a fresh access token each time), showUser answers that account's profile with the
 * keys of a QQ profile the app reads (nickname, gender, figureurl_qq_2), and a share is reported
 * complete. Nothing leaves the device.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Platform {
	/** Action codes reported to the listener, as ShareSDK numbers them. */
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	/** The one account this stand-in signs in as. */
	private static final String ACCOUNT_USER_ID = "5F0E2B7A9C3D4E618A2B3C4D5E6F7081";
	private static final String ACCOUNT_NICKNAME = "QQ用户";
	private static final String ACCOUNT_GENDER = "男";

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final HashMap<String, String> devinfo = new HashMap<String, String>();
	private PlatformActionListener listener;

	Platform(String name, int sortId) {
		this.name = name;
		devinfo.put("SortId", String.valueOf(sortId));
		devinfo.put("AppId", "");
		devinfo.put("Enable", "true");
	}

	public String getName() {
		return name;
	}

	/** A dev info value as text; null when the platform has no such key. */
	public String getDevinfo(String key) {
		return devinfo.get(key);
	}

	void setDevinfo(HashMap<String, Object> info) {
		for (Map.Entry<String, Object> e : info.entrySet()) {
			devinfo.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	/** There is no platform client on the device here, so SSO or not signs in the same way. */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.signOut();
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Signs in when needed, then reports the account's profile to the listener with
	 * onComplete(this, 8, profile), on the calling thread (ShareSDK calls back off the main
	 * thread; callers post to their own handler).
	 */
	public void showUser(String account) {
		// The account argument is ignored: every call answers the one fixed account, whereas
		// ShareSDK's showUser looks up the named user when account is not null.
		if (!db.isValid()) {
			db.signIn(UUID.randomUUID().toString().replace("-", "").toUpperCase(), ACCOUNT_USER_ID);
		}
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("nickname", ACCOUNT_NICKNAME);
		profile.put("gender", ACCOUNT_GENDER);
		// No picture is served for the stand-in account: its picture address is empty.
		profile.put("figureurl_qq_2", "");
		// Only onComplete is ever called here; ShareSDK calls onError when its request fails.
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, profile);
		}
	}

	/**
	 * Takes a share (the params the stand-in OnekeyShare collected), logs what it shares (tag
	 * "ShareSDK") and reports it complete to the listener, on the calling thread.
	 */
	public void share(HashMap<String, Object> params) {
		Log.i("ShareSDK", name + " shared: title=" + params.get("title") + ", url=" + params.get("url")
				+ ", imageUrl=" + params.get("imageUrl"));
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
