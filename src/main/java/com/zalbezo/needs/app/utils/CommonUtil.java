/*
 * Static helpers with no shared state: a channel lookup in the manifest meta-data, the filling of
 * request parameters from stored user info, and the display size in pixels.
 */
package com.zalbezo.needs.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

import java.util.Map;

public class CommonUtil {

	/**
	 * Distribution channel from the application's meta-data "CHANNEL"; "" when there is none.
	 */
	public static String getChannelString(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// get returns an Object, so a numeric meta-data value is turned into its decimal
				// text by toString.
				Object channel = info.metaData.get("CHANNEL");
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged, and the caller then gets "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Adds the stored uid and token unless the map already has them, and returns the same map.
	 */
	public static Map<String, String> PreprocessParams(Map<String, String> params, Context context) {
		// Values already in the map win; params is changed in place, so the caller's own map holds
		// uid and token afterwards.
		if (!params.containsKey("uid")) {
			params.put("uid", NDSaveData.getUserInfo(Contants.UID, context).toString());
		}
		if (!params.containsKey("token")) {
			params.put("token", NDSaveData.getUserInfo(Contants.TOKEN, context).toString());
		}
		return params;
	}

	public static int getScreenWidth(Context context) {
		// Read from the resources' DisplayMetrics on every call, so it follows the current
		// configuration.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getSreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
