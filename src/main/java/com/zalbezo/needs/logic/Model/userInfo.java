/*
 * Sender details attached to a chat message: setters fill id, name, node and portrait, but only
 * name and portrait have getters, so id and node are read only by serializing the fields.
 */
package com.zalbezo.needs.logic.Model;

/**
 * The sender of a chat message, sent as JSON under "userInfo" in the message's extra.
 */
public class userInfo {

	private String user_id;
	private String user_name;
	private String node_id;
	private String user_portraitUri;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setNode_id(String node_id) {
		this.node_id = node_id;
	}
	public String getUser_portraitUri() {
		return user_portraitUri;
	}
	public void setUser_portraitUri(String user_portraitUri) {
		this.user_portraitUri = user_portraitUri;
	}
}
