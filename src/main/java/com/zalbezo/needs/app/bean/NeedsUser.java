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
}
