/*
 * Stand-in for ShareSDK's platform class cn.sharesdk.wechat.friends.Wechat (not served by Maven Central): only the
 * platform's NAME, which the app passes to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
