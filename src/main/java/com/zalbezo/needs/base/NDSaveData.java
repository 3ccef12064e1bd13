/*
 * Stores and reads app settings as key–value pairs through NDUserDefaults. The settings are
 * grouped into named stores: user info, video profile, server config, version, the first-launch
 * flag, general profiles, and download pause flags. Every method looks up its store again on each
 * call, so a caller needs only a Context and a key. Reads return whatever NDUserDefaults gives for
 * a missing key, and no method adds its own default except the SD-card path.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.os.Environment;

import com.zalbezo.needs.app.bean.NeedsUser;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.Model.videoProfile;

public class NDSaveData {

	/**
	 * Writes a single value to the user-info store; saveUserInfo writes the whole set at once.
	 */
	public static void EditUserInfo(String key, String value, Context context) {
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(key,
				value);
	}

	/**
	 * Clears the whole user-info store, including every field that saveUserInfo wrote.
	 */
	public static void clearUser(Context context) {
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				Contants.USERINFO_FILE);
		ndUser.clearData(context);
	}

	/**
	 * Declared as Object, but it returns the stored string.
	 */
	public static Object getUserInfo(String key, Context context) {
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				Contants.USERINFO_FILE);
		return ndUser.getString(key);
	}

	/**
	 * Writes seven NeedsUser fields under their Contants keys, one put per field. Unlike
	 * saveVideoInfo, every field is written even when it is empty, which replaces the previous
	 * value.
	 */
	public static void saveUserInfo(NeedsUser userdata, Context context) {
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(Contants.UID,
				userdata.getId());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(
				Contants.NICKNAME, userdata.getNickname());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(Contants.PIC,
				userdata.getAvatar());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(Contants.EMAIL,
				userdata.getEmail());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(
				Contants.MOBILE, userdata.getMobileNo());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(Contants.ST_SERVER_URL,
				userdata.getStServerUrl());
		NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(Contants.ST_TOKEN,
				userdata.getStToken());
	}
	
	/**
	 * Each field is written only when it is non-empty. For example, a profile with only a read
	 * token updates VIDEO_READTOKEN and leaves the other six stored values as they were.
	 */
	public static void saveVideoInfo(videoProfile profile, Context context){
		if (!StringUtils.isEmpty(profile.getDownloadId()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_DOWNLOADID,
					profile.getDownloadId());
		if (!StringUtils.isEmpty(profile.getDownloadSecretkey()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_DOWNLOADKEY,
					profile.getDownloadSecretkey());
		
		if (!StringUtils.isEmpty(profile.getReadtoken()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_READTOKEN,
					profile.getReadtoken());
		
		if (!StringUtils.isEmpty(profile.getWritetoken()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_WRITETOKEN,
					profile.getWritetoken());
		
		if (!StringUtils.isEmpty(profile.getPrivatekey()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_PRIVATEKEY,
					profile.getPrivatekey());
		
		if (!StringUtils.isEmpty(profile.getUserId()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VIDEO_USERID,
					profile.getUserId());
		
		if (!StringUtils.isEmpty(profile.getVid_appsign()))
			NDUserDefaults.getUserDefaults(context, Contants.VIDEO_PROFILE).putString(Contants.VID_APPSIGN,
					profile.getVid_appsign());
	}
	/**
	 * Reads one key from the video-profile store that saveVideoInfo writes.
	 */
	public static Object getVideoInfo(String key, Context context) {
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				Contants.VIDEO_PROFILE);
		return ndUser.getString(key);
	}
	
	/**
	 * Anonymous is stored with putInt, and the other eight values are stored as strings. The logo
	 * value goes under the key startPage, so readers must look it up by startPage, not by a logo
	 * key.
	 */
	public static void saveSeverConfig(serverConfig data, Context context) {
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putInt("Anonymous", data.getAnonymous());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("startPage", data.getLogo());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Uitype", data.getUitype());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Splash1", data.getSplash1());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Splash2", data.getSplash2());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Splash3", data.getSplash3());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Splash4", data.getSplash4());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("Splash5", data.getSplash5());
		NDUserDefaults.getUserDefaults(context, "serverconfig")
				.putString("About", data.getAbout());

	}

	/**
	 * Reads string values from the serverconfig store, using the keys saveSeverConfig writes, such
	 * as Splash1 or About.
	 */
	public static Object getSeverConfig(String key, Context context) {
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				"serverconfig");
		return ndUser.getString(key);
	}

	/**
	 * The version name is the only entry in the version store, kept under versionname.
	 */
	public static String getVersionName(Context context) {
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				"version");
		return ndUser.getString("versionname");
	}

	public static void saveVersionName(String name, Context context) {
		NDUserDefaults.getUserDefaults(context, "version")
				.putString("versionname", name);
	}

	/**
	 * getIsFirstIn
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getIsFirstIn(Context context) {
		// Reads the flag kept under Contants.ISFIRST in its own store; saveIsFirstIn writes it.
		NDUserDefaults ndUser = NDUserDefaults.getUserDefaults(context,
				Contants.INAPPISFIRST_FILE);
		return ndUser.getBoolean(Contants.ISFIRST);
	}

	/**
	 * saveIsFirstIn
	 * 
	 * @param isFirst
	 * @param context
	 */
	public static void saveIsFirstIn(Boolean isFirst, Context context) {
		NDUserDefaults.getUserDefaults(context, Contants.INAPPISFIRST_FILE).putBoolean(
				Contants.ISFIRST, isFirst);
	}

	public static String getDownloadSDcardPath(Context context) {
		String path;
		path = NDUserDefaults.getUserDefaults(context, "profiles").getString(
				"sdcard_path");
		// An empty stored path falls back to the external storage directory. The fallback is
		// returned but not saved, so it is recomputed on every call.
		if (path.isEmpty()) {
			path = Environment.getExternalStorageDirectory().getPath();
		}
		return path;
	}
	
	/**
	 * Server IP
	 * @param ip
	 * @param context
	 */
	public static void saveServerIP(String ip, Context context) {
		// Stored in profiles under Contants.SERVER_DOMAIN, the same key getServerIP reads.
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				Contants.SERVER_DOMAIN, ip);
	}
	
	/**
	 * get Server IP
	 * @param context
	 */
	public static String getServerIP(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles").getString(Contants.SERVER_DOMAIN);
	}

	/**
	 * Online function
	 */
	public static void saveOnlineUrl(String path, Context context) {
		// The remaining profiles entries each pair a save and a get on one fixed key: online,
		// start, messageNum, collegeId, collegeName, gatehost, videomenu, pptmenu, livemenu and
		// textmenu.
		NDUserDefaults.getUserDefaults(context, "profiles").putString("online",
				path);
	}

	public static String getOnlineUrl(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("online");
	}

	public static void saveStart(String path, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString("start",
				path);
	}

	public static String getStart(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("start");
	}

	public static void saveMessageNum(String messageNum, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"messageNum", messageNum);
	}

	public static String getMessageNum(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("messageNum");
	}
	
	public static void saveCollegeId(String collegeId, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString("collegeId",
				collegeId);
	}
	
	public static String getCollegeId(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("collegeId");
	}
	
	public static void saveCollegeName(String collegeName, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString("collegeName",
				collegeName);
	}
	
	public static String getCollegeName(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("collegeName");
	}
	
	public static void saveMgatehost(String gatehost, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"gatehost", gatehost);
	}
	
	public static String getMgatehost(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("gatehost");
	}
	
	//保存视频菜单
	public static void saveVideoMenu(String menu, Context context) {
		// getIsVideofunction treats a non-empty value under this key as the video feature being
		// on.
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"videomenu", menu);
	}
		
	public static String getVideoMenu(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("videomenu");
	}
	
	public static void savePptMenu(String menu, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"pptmenu", menu);
	}
	
	public static String getPptMenu(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("pptmenu");
	}
	
	public static void saveLiveMenu(String menu, Context context) {
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"livemenu", menu);
	}
	
	public static String getLiveMenu(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("livemenu");
	}
	
	//保存文章列表的类型
	public static void saveTextMenu(String siteId, Context context) {
		// Takes a siteId but stores it under the textmenu key, which is the key getTextMenu reads.
		NDUserDefaults.getUserDefaults(context, "profiles").putString(
				"textmenu", siteId);
	}
	
	public static String getTextMenu(Context context) {
		return NDUserDefaults.getUserDefaults(context, "profiles")
				.getString("textmenu");
	}

	public static boolean getDownloadPausedStatus(int lectureId,
			Context mContext) {
		// Pause flags are kept in the DOWNLOAD_PAUSED_STATUS store, keyed by the lecture id as
		// decimal text; for example, lecture 42 uses the key "42".
		return NDUserDefaults.getUserDefaults(mContext,
				Contants.DOWNLOAD_PAUSED_STATUS).getBoolean(lectureId + "");
	}

	public static void saveDownloadPausedStatus(int lectureId, boolean isPause,
			Context mContext) {
		NDUserDefaults.getUserDefaults(mContext, Contants.DOWNLOAD_PAUSED_STATUS)
				.putBoolean(lectureId + "", isPause);
	}
	
	public static Boolean getIsVideofunction(Context context) {
		// True exactly when a video menu has been saved and is non-empty.
		String menu = getVideoMenu(context);
		return !StringUtils.isEmpty(menu);
	}
}
