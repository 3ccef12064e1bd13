/*
 * Connectivity states returned by NDNetwork.currentNetwork, each with a fixed integer code read
 * through value().
 */
package com.zalbezo.needs.base;

public class NetworkDefine {
	public static enum NetworkStatus // 网络的状态
	{
		NETWORK_STATUS_NONE(0), NETWORK_STATUS_WIFI(1), NETWORK_STATUS_WWAN(2);

		private NetworkStatus(int value) {
			_value = value;
		}

		public int value() {
			return _value;
		}

		int _value;
	};
}
