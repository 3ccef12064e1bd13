/*
 * Supplies NDNetwork with app-wide HTTP settings: the connect timeout, plain and HTTPS base URLs,
 * and a token for each API name.
 */
package com.zalbezo.needs.base;

import android.content.Context;

public interface NDNetwokConfigInteface {
	/**
	 * request timeout
	 */
	public int getHttpConnectTimeOut();

	/**
	 * base service Url
	 */
	public String getHttpServiceBaseUrl();

	/**
	 * get Token
	 */
	public String getToken(Context mContext, String apiName);
	
	
	public String getHttpSBaseUrl();
}
