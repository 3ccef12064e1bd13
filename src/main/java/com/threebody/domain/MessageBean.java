/*
 * Holds a chat message whose fields are fixed at construction, except the sender's userInfo, which
 * callers attach later through setUinfo and which stays null until then.
 */
package com.threebody.domain;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.logic.Model.userInfo;

/**
 * One chat message of a live lesson as the chat list shows it: the text, the sender's name,
 * whether this user sent it, when it was made, and the sender's userInfo (name and avatar) when
 * known. The sender's node and whether it went to the whole room are not shown, so not kept.
 */
public class MessageBean {
	private String message;
	private String name;
	private boolean isMe;
	private long time;
	private userInfo uinfo;

	public MessageBean(String message, String name, int nodeId, boolean bPublic, boolean isMe) {
		this.message = message;
		this.name = name;
		this.isMe = isMe;
		// Stamped at construction, so the shown time is when the bean was made on this device; the
		// constructor takes no time of its own.
		this.time = System.currentTimeMillis();
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public boolean isMe() {
		return isMe;
	}

	/**
	 * The time the message was made, as hours and minutes, e.g. "09:05".
	 */
	public String getStrTime() {
		// The text is formatted through ChangeTime, so the device's clock and time zone decide
		// what is shown.
		return ChangeTime.getStandardTime(time, "HH:mm");
	}

	public userInfo getUinfo() {
		return uinfo;
	}

	public void setUinfo(userInfo uinfo) {
		this.uinfo = uinfo;
	}
}
