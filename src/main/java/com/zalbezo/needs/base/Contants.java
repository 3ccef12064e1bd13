/*
 * Most values are compile-time constants. The server host, the server configuration flags and the
 * video folders are non-final statics, so the values below are defaults that may be reassigned at
 * run time.
 */
package com.zalbezo.needs.base;

import android.os.Environment;

/**
 * Shared constants: server host, storage folders, preference files and keys, broadcast actions,
 * bundle keys and the values the server uses for media sources and HLS quality levels.
 */
public class Contants {

	/**
	 * Server host with an optional port and no scheme, e.g. "example.org:8080". NDManger replaces it
	 * with the address saved by NDSaveData.saveServerIP.
	 */
	public static String BASE_DOMAIN = "localhost";

	// 文件夹
	/** Appended to the storage root: the app's own folder. */
	public static final String BASE_FOLDER_PATH = "/needs";
	/**
	 * Computed once, when the class loads, from the external storage directory at that moment;
	 * every folder below builds on it.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath()
			+ BASE_FOLDER_PATH;
	/** Root of the request cache; the Volley queue caches under BASE_PATH/image. */
	public static final String BASE_PATH = SDCARD_ROOT + "/cache";
	/** Cached images and the user's head photo. */
	public static final String IMAGE_PATH = SDCARD_ROOT + "/image";
	/** Downloaded installation packages. */
	public static final String APK_PATH = SDCARD_ROOT + "/apk";
	/** Download root; NDManger moves it to the chosen card when two cards exist. */
	public static String BASE_VIDEO_PATH = SDCARD_ROOT;
	/**
	 * Built once from BASE_VIDEO_PATH at class load; assigning BASE_VIDEO_PATH later does not
	 * change it, so both must be set together.
	 */
	public static String VIDEO_PATH = BASE_VIDEO_PATH + "/video";

	// 服务器配置
	public static String UITYPE = "";
	/**
	 * These flags, like UITYPE above, start false or empty, and code that reads them before they
	 * are assigned sees those defaults.
	 */
	public static boolean isShowGuide = false;
	public static boolean isSupportOnlinePay = false;
	public static boolean isSupportTourist = false;

	// 偏好文件
	public static final String USERINFO_FILE = "userinfo";
	/**
	 * Names of the app's preference files; each name selects a separate file, so moving a key to
	 * another file loses what was stored under it.
	 */
	public static final String VIDEO_PROFILE = "video_profile";
	public static final String INAPPISFIRST_FILE = "inapp_isfirst";
	public static final String DOWNLOAD_PAUSED_STATUS = "download_paused_status";

	// 用户信息
	/** Stored user id; DEFAULT_UID stands for "nobody signed in". */
	public static final String UID = "uid";
	public static final int DEFAULT_UID = 0;
	public static final String TOKEN = "token";
	public static final String NICKNAME = "nickname";
	public static final String PIC = "pic";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String SIGN = "sign";
	public static final String SEX = "sex";
	public static final String ADDRESS = "address";
	/** Preference key, cookie name and the key of the device id in the server's reply. */
	public static final String DEVICEID = "deviceId";
	public static final String ISFIRST = "isFirst";
	/**
	 * SERVER_DOMAIN, ST_SERVER_URL and ST_TOKEN are key names like the rest of this group; the
	 * values they name are not held here.
	 */
	public static final String SERVER_DOMAIN = "server_domain";
	public static final String ST_SERVER_URL = "st_server_url";
	public static final String ST_TOKEN = "st_token";

	// 视频账号
	public static final String VIDEO_DOWNLOADID = "downloadId";
	public static final String VIDEO_DOWNLOADKEY = "downloadSecretkey";
	public static final String VIDEO_READTOKEN = "readtoken";
	public static final String VIDEO_WRITETOKEN = "writetoken";
	public static final String VIDEO_PRIVATEKEY = "privatekey";
	public static final String VIDEO_USERID = "userId";
	public static final String VID_APPSIGN = "vid_appsign";

	// 广播
	public static final String NETWORK_CHANGED_ACTION = "com.dalvodex.app.NETWORK_CHANGED";
	/**
	 * Intent action strings; a broadcast reaches only receivers whose filter uses the same string.
	 */
	public static final String USER_LOGIN_ACTION = "com.dalvodex.app.USER_LOGIN";
	public static final String USER_LOGOUT_ACTION = "com.dalvodex.app.USER_LOGOUT";
	public static final String RELOAD_CHANGED_ACTION = "com.dalvodex.app.RELOAD_CHANGED";
	public static final String SDCARD_STATUS_CHANGED = "com.dalvodex.app.SDCARD_STATUS_CHANGED";

	// 页面参数
	public static final String ACADEMY_ID = "academyId";
	/**
	 * Bundle keys shared by the screen that puts an argument and the screen that reads it.
	 */
	public static final String ACADEMY_NAME = "academyName";
	public static final String CATEGORY_ID = "categoryId";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String RECOMMENDED = "recommended";

	// 课时媒体来源
	public static final String POLYVLIVE = "polyvlive";
	public static final String VIDEOSELF = "self";

	/** Keys of lesson.hlsUrls: the quality levels 1 (fluent) and 2 (high). */
	public static final String VIDEO_FLUENT = "1";
	/**
	 * Kept as strings because they index the lesson.hlsUrls map.
	 */
	public static final String VID_HIGH = "2";
}
