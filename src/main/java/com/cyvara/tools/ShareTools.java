/*
 * Prepares course shares through ShareSDK's OnekeyShare and supplies the data for a share menu.
 * shareCousre logs each registered platform's dev info, then runs ResetPlatParms to set the Wechat
 * and WechatMoments keys and start the SDK, and only then shows the share dialog.
 * shareCousreByPlatform builds the same content for one named platform without running that setup.
 * getData turns the SDK's platform list into icon entries, and getBarCodeUriByCId gives the
 * address of a course's QR code image.
 */
package com.cyvara.tools;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.course;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareTools {
	private static ShareTools single = null;
	private ShareTools() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ShareTools getInstance() {
		if (single == null) {
			single = new ShareTools();
		}
		return single;
	}

	/**
	 * 动态设置分享的 参数(微信,朋友圈)
	 */
	private void ResetPlatParms(Context context) {
		// Sets dev info for the two WeChat platforms by name, then starts ShareSDK with the app
		// key; shareCousre calls this just before show, so these values are in place when the
		// dialog opens.
		ShareSDK.getPlatform(Wechat.NAME);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("AppId", "YOUR_WECHAT_APP_ID");
		map.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
		map.put("BypassApproval", "true");
		map.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
		ShareSDK.getPlatform(WechatMoments.NAME);
		// The same map is reused for WechatMoments; clearing it means the second platform gets
		// only the four entries put below.
		map.clear();
		map.put("AppId", "YOUR_WECHAT_APP_ID");
		map.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
		map.put("BypassApproval", "true");
		map.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, map);
	    // 启动ShareSDK  
	     ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");  
	}

	public void shareCousre(Context context, course cinfo) {
		String courseTitle = cinfo.getTitle();
		String shareUrl = cinfo.getShareUrl();
		String shareImg = cinfo.getMiddlePicture();
		String Site = context.getResources().getString(R.string.app_name);
		// The app name from resources and the course title are spliced into a fixed sentence, so a
		// title Java appears in the text as [Java].
		String share_text = "我在" + Site + "学习[" + courseTitle + "]课程哦,也来看看吧~。移动课堂,每日一学！";
		Platform[] platList = ShareSDK.getPlatformList();
		// Logs each platform's AppId, SortId, BypassApproval and Enable as they stand before
		// ResetPlatParms changes the WeChat ones.
		for (Platform p : platList) {
			Log.e("Platform", p.getName());
			Log.e("AppId", String.valueOf(p.getDevinfo("AppId")));
			Log.e("SortId", String.valueOf(p.getDevinfo("SortId")));
			if (p.getDevinfo("BypassApproval") != null)
				Log.e("BypassApproval", p.getDevinfo("BypassApproval"));
			Log.e("Enable", String.valueOf(p.getDevinfo("Enable")));
		}

		ResetPlatParms(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(courseTitle);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(share_text);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(shareImg);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享");
		// 名称，此项被腾讯微博和QQ空间使用
		oks.setSite(Site);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName("5iketang");
		// venueDescription是分享社区描述，仅在Foursquare使用
		oks.setVenueDescription("This is a beautiful place!");
		// 在QQ空间分享时，为了避免还没安装sso客户端号导致网页分享没有callback的问题，
		// 可以把这个参数设置为调用完成后程序重新回到前台，在回调函数中使用sso进行分享，
		// 此功能可能对您的产品稳定性有所影响，请慎重使用
		oks.setShareFromQQAuthSupport(false);
		oks.show(context);
	}

	/**
	 * platform is a ShareSDK platform name, such as the values getData stores under the platform
	 * key; setPlatform fixes the share to that target.
	 */
	public void shareCousreByPlatform(Context context,course cinfo,String platform) {
		String courseTitle = cinfo.getTitle();
		String shareUrl = cinfo.getShareUrl();
		String shareImg = cinfo.getMiddlePicture();
		String Site = context.getResources().getString(R.string.app_name);
		String share_text = "我在" + Site + "学习["+courseTitle+"]课程哦,也来看看吧~。移动课堂,每日一学！";
		OnekeyShare oks = new OnekeyShare();

		oks.setPlatform(platform);
		oks.setSilent(true);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(courseTitle);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(share_text);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(shareImg);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享");
		// 名称，此项被腾讯微博和QQ空间使用
		oks.setSite(Site);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName("5iketang");
		// venueDescription是分享社区描述，仅在Foursquare使用
		oks.setVenueDescription("This is a beautiful place!");
		// 在QQ空间分享时，为了避免还没安装sso客户端号导致网页分享没有callback的问题，
		// 可以把这个参数设置为调用完成后程序重新回到前台，在回调函数中使用sso进行分享，
		// 此功能可能对您的产品稳定性有所影响，请慎重使用
		oks.setShareFromQQAuthSupport(false);
		oks.show(context);
	}

	/**
	 * Example: cID 42 makes the address end in /share/course/42/qrcode under Contants.BASE_DOMAIN;
	 * a null cID is appended as the text null.
	 */
	public String getBarCodeUriByCId(String cID) {
		String uri = "http://" + Contants.BASE_DOMAIN
				+ "/wap5/promo/share/course/";
		uri += cID;
		return uri + "/qrcode";
	}

	/**
	 * Returns one map per recognised platform, holding platform (the SDK name) and itemImage (a
	 * drawable id), in the order getPlatformList gives them, followed by one barCode entry.
	 */
	public List<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// 获取可用平台
		Platform[] platList = ShareSDK.getPlatformList();

		for (Platform p : platList) {
			Log.e("Platform", p.getName());
			HashMap<String, Object> map = new HashMap<String, Object>();

			// Names are matched ignoring case against five platforms; any other platform leaves
			// the map empty, and the isEmpty check below drops it.
			if (p.getName().equalsIgnoreCase(Wechat.NAME)) {
				map.put("platform", Wechat.NAME);
				map.put("itemImage", R.drawable.icon_wxhy);
			} else if (p.getName().equalsIgnoreCase(WechatMoments.NAME)) {
				map.put("platform",WechatMoments.NAME);
				map.put("itemImage", R.drawable.icon_pyq);
			} else if (p.getName().equalsIgnoreCase(QQ.NAME)) {
				map.put("platform", QQ.NAME);
				map.put("itemImage", R.drawable.icon_qqhy);
			} else if (p.getName().equalsIgnoreCase(QZone.NAME)) {
				map.put("platform", QZone.NAME);
				map.put("itemImage", R.drawable.icon_qqkj);
			} else if (p.getName().equalsIgnoreCase(SinaWeibo.NAME)) {
				map.put("platform", SinaWeibo.NAME);
				map.put("itemImage", R.drawable.icon_wb);
			}
			if (!map.isEmpty()) {
				items.add(map);
			}
		}

		// 二维码分享项
		 HashMap<String, Object> mapBC = new HashMap<String, Object>();
		 // The QR entry is added even when the SDK lists no platforms, so the returned list always
		 // has at least one item.
		 mapBC.put("itemImage", R.drawable.icon_ewm);
		 mapBC.put("platform", "barCode");
		 items.add(mapBC);
		return items;
	}
}
