/*
 * Callback that receives a request's result together with its raw response text.
 */
package com.zalbezo.needs.base;

/**
 * Network backListener
 * 
 */
public interface NDNetworkBackListener {

	public void onNetworkBackListener(NDCommonResult result, String dataStr);

}
