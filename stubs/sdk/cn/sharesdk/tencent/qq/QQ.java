/*
 * Stand-in for ShareSDK's platform class cn.sharesdk.tencent.qq.QQ (not served by Maven Central): only the
 * platform's NAME, which the app passes to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
