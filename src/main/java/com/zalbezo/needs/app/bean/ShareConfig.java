/*
 * Holds constant settings for third-party sharing: one app key, then for each share target an app
 * id, a secret or key, an enable flag and a bypass-approval flag. The QQ Zone group also has a
 * share-by-app-client flag.
 */
package com.zalbezo.needs.app.bean;

public class ShareConfig {
	/******************************** 第三方应用 ************************/
	public static final String APPKEY = "YOUR_APPKEY";

	// 微信好友
	public static final String APPID_WXFRIEND = "YOUR_WX_APPID";
	public static final String APPSECRET_WXFRIEND = "YOUR_WX_APPSECRET";
	/**
	 * Flags are kept as strings rather than booleans, so whatever reads them has to compare or
	 * parse the text.
	 */
	public static final String ENABLE_WXFRIEND = "true";
	public static final String BYPASSAPPROVAL_WXFRIEND = "false";

	// 微信朋友圈
	public static final String APPID_CIRCLE_FRIEND = "YOUR_WX_APPID";
	/**
	 * The two WX groups use the same id and secret strings, and so do the two QQ groups.
	 */
	public static final String APPSECRET_CIRCLE_FRIEND = "YOUR_WX_APPSECRET";
	public static final String ENABLE_CIRCLE_FRIEND = "true";
	public static final String BYPASSAPPROVAL_CIRCLE_FRIEND = "fasle";

	// QQ好友
	public static final String APPID_QQFRIEND = "YOUR_QQ_APPID";
	public static final String APPKEY_QQFRIEND = "YOUR_QQ_APPKEY";
	public static final String ENABLE_QQFRIEND = "true";
	public static final String BYPASSAPPROVAL_QQFRIEND = "false";

	// QQ空间
	public static final String APPID_QZONE = "YOUR_QQ_APPID";
	public static final String APPKEY_QZONE = "YOUR_QQ_APPKEY";
	public static final String ENABLE_QZONE = "true";
	public static final String BYPASSAPPROVAL_QZONE = "false";
	/**
	 * Only the QQ Zone target has this extra flag.
	 */
	public static final String SHAREBYAPPCLIENT_QZONE = "true";
	
}
