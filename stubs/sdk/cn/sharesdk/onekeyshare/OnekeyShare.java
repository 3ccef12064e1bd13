/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the one-tap share page, not served
 * by Maven Central). A plain stand-in: it collects the share's fields, lets the user pick a
 * platform when none is set (a plain list dialog), hands the share to that stand-in Platform and
 * shows the outcome as a toast, as the real page does when no callback is set. Nothing is sent.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;

	/** The stand-in never shows an edit page, so silent or not shares the same way. */
	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	/**
	 * Shares to the platform set with setPlatform, or first asks which platform. The share is
	 * handed over on the main thread after this call returns; its outcome shows as a toast.
	 */
	public void show(final Context context) {
		if (platform != null) {
			share(context, platform);
			return;
		}
		final Platform[] list = ShareSDK.getPlatformList();
		String[] names = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			names[i] = list[i].getName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(context, list[which].getName());
			}
		}).show();
	}

	private void share(final Context context, String name) {
		final Platform plat = ShareSDK.getPlatform(name);
		final Handler main = new Handler(Looper.getMainLooper());
		if (plat == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
		final HashMap<String, Object> shareParams = new HashMap<String, Object>(params);
		main.post(new Runnable() {
			@Override
			public void run() {
				plat.share(shareParams);
			}
		});
	}
}
