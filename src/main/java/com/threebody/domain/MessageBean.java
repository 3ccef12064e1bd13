package com.threebody.domain;

import com.zalbezo.needs.logic.Model.userInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat message of a live lesson as the chat list shows it: the text, the sender's name and
 * node, whether it went to the whole room, whether this user sent it, when it was made, and the
 * sender's userInfo (name and avatar) when known.
 */
public class MessageBean {
	private String message;
	private String name;
	private int nodeId;
	private boolean bPublic;
	private boolean isMe;
	private long time;
	private userInfo uinfo;

	public MessageBean(String message, String name, int nodeId, boolean bPublic, boolean isMe) {
		this.message = message;
		this.name = name;
		this.nodeId = nodeId;
		this.bPublic = bPublic;
		this.isMe = isMe;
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
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public userInfo getUinfo() {
		return uinfo;
	}

	public void setUinfo(userInfo uinfo) {
		this.uinfo = uinfo;
	}
}
