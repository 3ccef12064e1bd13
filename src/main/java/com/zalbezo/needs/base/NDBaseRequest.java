/*
 * Plain data holder with public fields and no constructor logic or validation, so callers must
 * fill all three.
 */
package com.zalbezo.needs.base;

import java.util.Map;

/**
 * One API call: the path under the service base URL, the form parameters and the listener that
 * gets the result.
 */
public class NDBaseRequest {
	public String requestUrl;
	public Map<String, String> requestParams;
	public NDNetworkBackListener listener;
}
