/*
 * Stand-in for ShareSDK's platform class cn.sharesdk.sina.weibo.SinaWeibo (not served by Maven Central): only the
 * platform's NAME, which the app passes to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
