/*
 * Answers connectivity questions through ConnectivityManager and gates HTTP calls on them. One
 * NDNetwokConfigInteface, set with setNDNetworkConfig, is shared by every request and handed to
 * NDHttpClient by post, postHttps, uploadHead and get. Each of those calls isNetworkConnected
 * first. When the device is offline, the request never reaches NDHttpClient; instead its listener
 * is called at once, on the caller's thread, with a network-failure result.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalbezo.needs.app.utils.StringUtils;

public class NDNetwork {
	/**
	 * Stays null until setNDNetworkConfig is called; the request methods pass on whatever is
	 * stored here.
	 */
	private static NDNetwokConfigInteface config;
	private static String TAG = NDNetwork.class.getSimpleName();

	/**
	 * Network available
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network both give false; otherwise the answer is the active
		// network's availability flag.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Touch net work
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkedNetwork(Context context) {
		// Considers only the Wi-Fi and mobile networks, and each counts when it is connected or
		// still connecting. Returns false if the context or the connectivity service is missing.
		boolean isAvailable = false;

		if (context == null
				|| context
						.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
			return isAvailable;
		}

		// 获得网络状态管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 判断是否有可用的网络连接
		boolean isWifiDataEnable = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		NetworkInfo netinfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean isMobileDataEnable = false;
		if (netinfo != null) {
			isMobileDataEnable = netinfo.isConnectedOrConnecting();
		}
		// This is a non-short-circuit OR, but both flags are already computed, so the result is
		// true when either one is.
		isAvailable = isWifiDataEnable | isMobileDataEnable;

		return isAvailable;
	}

	/**
	 * Whether WIFI is connected or connecting
	 */
	public static boolean isWifiNetwork(Context context) {

		// Only Wi-Fi is considered, and a Wi-Fi link that is still connecting already counts as
		// true. A null context gives false.
		boolean isWIFI = false;
		if (context == null
				|| context
						.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
			return isWIFI;
		}
		// 获取系统的网络服务
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取WIFI网络的连接情况
		isWIFI = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		return isWIFI;
	}

	/**
	 * Network is available
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any network of any type in the CONNECTED or CONNECTING state is enough, so
					// this can return true before a connection is usable.
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * get current network type
	 * 
	 * @param context
	 * @return
	 */
	public int getcurrentNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns -1 when there is no active network. Otherwise it returns the ConnectivityManager
		// type constant, for example 1 for TYPE_WIFI or 0 for TYPE_MOBILE.
		if (networkInfo == null) {
			return -1;
		} else {
			return networkInfo.getType();
		}
	}

	/**
	 * Get the current network type two
	 * 
	 * @param context
	 */
	public static NetworkDefine.NetworkStatus currentNetwork(Context context) {
		// Starts as NONE and changes only for mobile or Wi-Fi; any other active type, such as
		// Ethernet, stays NONE.
		NetworkDefine.NetworkStatus netState = NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				// A mobile network counts as WWAN only if it reports non-empty extra info; with
				// empty extra info the result stays NONE.
				if (!StringUtils.isEmpty(extraInfo)) {
					netState = NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netState = NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI;
			}
		}
		return netState;
	}

	/**
	 * NDConfig for the network
	 * 
	 * @return
	 */
	public static NDNetwokConfigInteface getNDNetworkConfig() {
		return config;
	}

	/**
	 * Set NDConfig
	 */
	public static void setNDNetworkConfig(NDNetwokConfigInteface netconfig) {
		config = netconfig;
	}

	/**
	 * Http Post
	 * 
	 * @param request
	 */
	public static void post(NDBaseRequest request, Context context) {
		if (isNetworkConnected(context)) {
			NDHttpClient.post(request, config, context);
		} else {
			// On the offline path, the failure label is passed both inside the result and as the
			// data string, and the callback runs synchronously.
			NDCommonResult result = NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE,
					"ND_RESULT_CODE_NETWORK_FAILURE");
			request.listener.onNetworkBackListener(result,
					"ND_RESULT_CODE_NETWORK_FAILURE");

		}
	}

	/**
	 * Uses the same connectivity gate as post, but sends the request through
	 * NDHttpClient.postHttps.
	 */
	public static void postHttps(NDBaseRequest request, Context context) {
		if (isNetworkConnected(context)) {
			NDHttpClient.postHttps(request, config, context);
		} else {
			NDCommonResult result = NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE,
					"ND_RESULT_CODE_NETWORK_FAILURE");
			request.listener.onNetworkBackListener(result,
					"ND_RESULT_CODE_NETWORK_FAILURE");

		}
	}

	/**
	 * Http uploadHead
	 * 
	 * @param request
	 */
	public static void uploadHead(NDBaseRequest request, String filepath,
			Context context) {
		// Offline handling matches post; filepath is passed to NDHttpClient only when a connection
		// exists.
		if (isNetworkConnected(context)) {
			NDHttpClient.uploadHead(request, config, filepath, context);
		} else {
			NDCommonResult result = NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE,
					"ND_RESULT_CODE_NETWORK_FAILURE");
			request.listener.onNetworkBackListener(result,
					"ND_RESULT_CODE_NETWORK_FAILURE");

		}
	}

	/**
	 * Http Get
	 * 
	 * @param request
	 */
	public static void get(NDBaseRequest request, Context context) {
		if (isNetworkConnected(context)) {
			NDHttpClient.get(request, config, context);
		} else {
			NDCommonResult result = NDCommonResult.resultWithData(
					NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE,
					"ND_RESULT_CODE_NETWORK_FAILURE");
			request.listener.onNetworkBackListener(result,
					"ND_RESULT_CODE_NETWORK_FAILURE");

		}
	}
}
