package com.threebody.domain;

import cn.tee3.avd.User;

/**
 * A room member's video device as the device list keeps it: the member's node, the device id and
 * the member who owns it.
 */
public class DeviceBean {
	private int nodeId;
	private String deviceId;
	private User user;

	public DeviceBean(int nodeId, String deviceId, User user) {
		this.nodeId = nodeId;
		this.deviceId = deviceId;
		this.user = user;
	}

	public int getNodeId() {
		return nodeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public User getUser() {
		return user;
	}
}
