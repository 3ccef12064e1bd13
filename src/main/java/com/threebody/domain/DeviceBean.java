/*
 * Holds the three values behind getters only; the class has no setters, no constructor arguments
 * and no logic of its own.
 */
package com.threebody.domain;

import cn.tee3.avd.User;

/**
 * A room member's video device as MeetingManager's device list keeps it: the member's node, the
 * device id and the member who owns it. The tree only searches that list and adds none.
 */
public class DeviceBean {
	private int nodeId;
	private String deviceId;
	private User user;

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
