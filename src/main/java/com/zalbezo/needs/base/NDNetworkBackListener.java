package com.zalbezo.needs.base;

/**
 * Network backListener
 * 
 */
public interface NDNetworkBackListener {

	public void onNetworkBackListener(NDCommonResult ndSelfCode, String dataStr);

}
