/*
 * A read-only user record: seven string fields, each with a getter and none with a setter or a
 * check, so callers get the values exactly as the object holds them.
 */
package com.zalbezo.needs.app.bean;

/**
 * The signed-in user as the login answer gives it.
 */
public class NeedsUser {

	private String id;
	private String nickname;
	private String avatar;
	private String email;
	private String mobileNo;
	/** The live room server (host:port) and this user's token for it. */
	private String stServerUrl;
	private String stToken;

	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getEmail() {
		return email;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getStServerUrl() {
		return stServerUrl;
	}
	public String getStToken() {
		return stToken;
	}
}
