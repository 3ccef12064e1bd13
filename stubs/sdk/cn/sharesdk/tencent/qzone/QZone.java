/*
 * Stand-in for ShareSDK's platform class cn.sharesdk.tencent.qzone.QZone (not served by Maven Central): only the
 * platform's NAME, which the app passes to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
