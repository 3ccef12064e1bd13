/*
 * Stand-in for ShareSDK's platform class cn.sharesdk.wechat.moments.WechatMoments (not served by Maven Central): only the
 * platform's NAME, which the app passes to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
