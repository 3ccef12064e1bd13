/*
 * Default network settings: a fixed connect timeout, HTTP and HTTPS base URLs built from
 * Contants.BASE_DOMAIN, and no token for any API.
 */
package com.zalbezo.needs.base;

import android.content.Context;

public class NDNetworkConfig implements NDNetwokConfigInteface {
	/**
	 * Equals 15,000, computed as 1000 × 15.
	 */
	private static final int TIME_OUT = 1000 * 15;
	public static String BASE_URL = "http://" + Contants.BASE_DOMAIN + "/mapi_v1/";
	public static String BASE_URL_HTTPS = "https://" + Contants.BASE_DOMAIN
			+ "/mapi_v1/";
	private static String TOKENSTR = "TOKEN_STRING_PLACEHOLDER";

	@Override
	public int getHttpConnectTimeOut() {
		return TIME_OUT;
	}

	@Override
	public String getHttpServiceBaseUrl() {
		return BASE_URL;
	}
	
	/**
	 * Both URLs are static and are captured when the class loads. After BASE_DOMAIN changes, this
	 * must be called to rebuild them, and the change applies to every instance.
	 */
	public void resetHttpServiceBaseUrl() {
		BASE_URL = "http://" + Contants.BASE_DOMAIN + "/mapi_v1/";
		BASE_URL_HTTPS = "https://" + Contants.BASE_DOMAIN + "/mapi_v1/";
	}
	
	@Override
	public String getHttpSBaseUrl() {
		return BASE_URL_HTTPS;
	}

	@Override
	public String getToken(Context mContext, String apiName) {
		return null;

	}
}
