/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in and share service, not served
 * by Maven Central). A plain stand-in that lets the app run: it holds the five platforms the app
 * names (in the order the share grid shows them) and their dev info; nothing is sent anywhere.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShareSDK {
	private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();
	static {
		String[] names = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME };
		for (int i = 0; i < names.length; i++) {
			platforms.put(names[i], new Platform(names[i], i + 1));
		}
	}

	/** Nothing to set up: the stand-in has no server and no key. */
	public static void initSDK(Context context, String appKey) {
	}

	/**
	 * The statistics flag is ignored; ShareSDK uses it to turn its usage statistics on or off.
	 */
	public static void initSDK(Context context, String appKey, boolean enableStatistics) {
		initSDK(context, appKey);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/** null for a name that is not one of the five platforms. */
	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}

	/** The entries are copied: the caller may clear and refill its map afterwards. */
	public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
		Platform platform = platforms.get(name);
		if (platform != null) {
			platform.setDevinfo(devInfo);
		}
	}

	public static Platform[] getPlatformList() {
		return platforms.values().toArray(new Platform[platforms.size()]);
	}
}
