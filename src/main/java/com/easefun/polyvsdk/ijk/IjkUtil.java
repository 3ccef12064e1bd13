/*
 * Checks that downloaded videos are complete on disk, builds the URIs a player uses for them, and
 * sends signed playback statistics over HTTP. validateM3U8Video reads the playlist, resolves each
 * segment path through getTSFileList, then checks the key file, returning 1 when everything is
 * present and 2 to 6 otherwise. validateMP4Video returns the mp4 file or null instead.
 * getLocalM3U8Uri points at an HTTP server on the loopback address, while getLocalMP4Uri uses the
 * file path. statDemand and statLive build report URLs and pass them to sendHttpRequest, which
 * sends a GET and logs the response code.
 */
package com.easefun.polyvsdk.ijk;

import android.net.Uri;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IjkUtil {
	private static final String TAG = "IjkUtil";
	/**
	 * 校验本地m3u8视频
	 * @param pvid
	 * @param bitRate
	 * @param qOSAnalyticsParam
	 * @return 错误码
	 */
	static int validateM3U8Video(String pvid, int bitRate, String pid, String vid, String qOSAnalyticsParam){
		// Code 2 covers both a missing download directory and a missing playlist, and neither case
		// sends an analytics error.
		if (PolyvSDKClient.getInstance().getDownloadDir() == null) return 2;
		
		// Files are named <pvid>_<bitRate> in the download directory, so pvid "abc" at bitRate 2
		// gives "abc_2.m3u8" and later "abc_2.key".
		StringBuilder m3u8SB = new StringBuilder();
		m3u8SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator)
		.append(pvid).append("_").append(bitRate).append(".m3u8");
		File m3u8 = new File(m3u8SB.toString());
		if (!m3u8.exists()) return 2;
		else{
			String m3u8Body = SDKUtil.getFile2String(m3u8);
			if (SDKUtil.isEmpty(m3u8Body)) {
				PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_FILE_CONTENT_EMPTY", "", "", "", "", qOSAnalyticsParam, m3u8SB.toString());
				return 3;
			}else {
				
				List<String> tsFileList = getTSFileList(m3u8Body);
				if (tsFileList.size() == 0) {
					PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_LIST_EMPTY", "", "", "", "", qOSAnalyticsParam, m3u8Body);
					return 4;
				}
				
				// Stops at the first missing segment, so only that segment's path is reported.
				for (String tsFilePath : tsFileList) if (!new File(tsFilePath).exists()) {
					PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_FILE_NOT_FOUND", "", "", "", "", qOSAnalyticsParam, tsFilePath);
					return 5;
				}
				
				StringBuilder keySB = new StringBuilder();
				keySB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator)
				.append(pvid).append("_").append(bitRate).append(".key");
				File key = new File(keySB.toString());
				if (!key.exists()) {
					PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_KEY_FILE_NOT_FOUND", "", "", "", "", qOSAnalyticsParam, keySB.toString());
					return 6;
				}
			}
		}
		
		// 1 means the playlist, all listed segments and the key file all exist.
		return 1;
	}
	/**
	 * Needs a non-null download directory, which validateM3U8Video checks before calling this.
	 */
	private static List<String> getTSFileList(String m3u8data) {
		// The dot does not match line breaks, so each match runs from the first slash on a line to
		// the last "ts" on that same line.
		Pattern p = Pattern.compile("/.*ts");
		Matcher m = p.matcher(m3u8data);
		
		List<String> multimedias = new ArrayList<String>();
		
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		StringBuilder filePath = new StringBuilder();
		while(m.find()){
			String ts = m.group();
			String vpid = SDKUtil.getVpidFromTsUrl(ts);
			
			// One builder is reused for every segment, so it is emptied before each path is built.
			filePath.delete(0, filePath.length());
			// Each segment lives in a subdirectory named by the value derived from its own path:
			// downloadDir, separator, that value, separator, segment path.
			filePath.append(client.getDownloadDir().getAbsolutePath()).append(File.separator).append(vpid)
			.append(File.separator).append(ts);
			
			multimedias.add(filePath.toString());
		}
		
		return multimedias;
	}
	/**
	 * 校验mp4类型的视频
	 * @param pvid
	 * @param bitRate
	 * @return
	 */
	static File validateMP4Video(String pvid, int bitRate){
		if (PolyvSDKClient.getInstance().getDownloadDir() == null) return null;
		
		StringBuilder mp4SB = new StringBuilder();
		mp4SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator)
		.append(pvid).append("_").append(bitRate).append(".mp4");
		File mp4 = new File(mp4SB.toString());
		// null stands for both a missing directory and a missing file.
		if (!mp4.exists()) return null;
		
		return mp4;
	}
	/**
	 * 构建本地m3u8的地址
	 * @param pid
	 * @param pvid
	 * @param bitRate
	 * @return
	 */
	static Uri getLocalM3U8Uri(String pid, String pvid, int bitRate){
		String ts = String.valueOf(System.currentTimeMillis());
		// The same timestamp goes into the signature and into the ts query parameter, so the two
		// must match.
		String sign = PolyvSDKClient.getInstance().getSignToString(ts, pvid);
		
		StringBuilder videoUri = new StringBuilder();
		videoUri.append("http://127.0.0.1:").append(PolyvSDKClient.getInstance().getPort())
		.append("/hls/").append(pvid).append("_").append(bitRate).append(".m3u8")
		.append("?ts=").append(ts).append("&sign=").append(sign).append("&pid=").append(pid);
		
		return Uri.parse(videoUri.toString());
	}
	static Uri getLocalMP4Uri(File file){
		return Uri.parse(file.getAbsolutePath());
	}
	/*
	 * 点播数据统计
	 */
	static void statDemand(final String pid,final String vid, final long flow, final int pd, final int sd, final int cts, final int duration) {
		String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder plainSign = new StringBuilder();
		// The signature is an MD5 over the secret followed by pid, vid, flow, pd and cts; sd and
		// duration are sent but not signed.
		plainSign.append("YOUR_STAT_SECRET").append(pid).append(vid).append(flow).append(pd).append(cts);
		String sign = SDKUtil.MD5(plainSign.toString());
		StringBuilder urlSB = new StringBuilder();
		urlSB.append("http://prtas.videocc.net/v1/view").append("?pid=").append(pid).append("&uid=").append(PolyvSDKClient.getInstance().getUserId()).append("&vid=").append(vid)
		.append("&flow=").append(flow).append("&pd=").append(pd).append("&sd=").append(sd).append("&ts=").append(ts)
		.append("&sign=").append(sign).append("&session_id=").append("&param1=").append("&param2=").append("&param3=").append("&param4=").append("&param5=").append("polyv-android-sdk1.0.13")
		.append("&cts=").append(cts).append("&duration=").append(duration);
		sendHttpRequest(urlSB.toString());
	}
	/*
	 * 直播数据统计
	 */
	static void statLive(final String pid,final String uid,final String channelId,final long flow, final int pd, final int sd) {
		String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder plainSign = new StringBuilder();
		// The live signature covers pid, channelId, flow and pd, in that order.
		plainSign.append("YOUR_STAT_SECRET").append(pid).append(channelId).append(flow).append(pd);
		String sign = SDKUtil.MD5(plainSign.toString());
		StringBuilder urlSB = new StringBuilder();
		urlSB.append("http://rtas.videocc.net/v1/view").append("?pid=").append(pid).append("&uid=").append(uid).append("&cid=").append(channelId)
		.append("&flow=").append(flow).append("&pd=").append(pd).append("&sd=").append(sd).append("&ts=").append(ts)
		.append("&sign=").append(sign).append("&session_id=").append("&param1=").append("&param2=").append("&param3=").append("&param4=").append("&param5=").append("polyv_liveplayer_android_sdk1.0.0");
		sendHttpRequest(urlSB.toString());
	}
	/**
	 * Blocks the calling thread until a response code arrives or the 30-second connect timeout
	 * fails. Network errors are only logged, so callers never see them.
	 */
	private static void sendHttpRequest(String urlStr){
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk");
			conn.connect();
			int code = conn.getResponseCode();
			Log.d(TAG, urlStr + " responseCode = " + code);
		} catch (MalformedURLException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		} catch (IOException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		}
	}
}
