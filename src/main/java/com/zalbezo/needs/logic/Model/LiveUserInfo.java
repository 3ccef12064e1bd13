/*
 * Mutable bean for a live-session user made of three private strings: terminal agent, name and
 * avatar URL. Plain getters and setters store values unchecked, so each stays null until set.
 */
package com.zalbezo.needs.logic.Model;

public class LiveUserInfo {

	/**
	 * @Fields im_userAgent 用户终端
	 */
	private String im_userAgent;
	/**
	 * @Fields im_userName 用户名
	 */
	private String im_userName;
	/**
	 * @Fields im_avatarUrl 用户头像地址
	 */
	private String im_avatarUrl;
	public String getIm_userAgent() {
		return im_userAgent;
	}

	public void setIm_userAgent(String im_userAgent) {
		this.im_userAgent = im_userAgent;
	}

	public String getIm_userName() {
		return im_userName;
	}

	public void setIm_userName(String im_userName) {
		this.im_userName = im_userName;
	}

	public String getIm_avatarUrl() {
		return im_avatarUrl;
	}

	public void setIm_avatarUrl(String im_avatarUrl) {
		this.im_avatarUrl = im_avatarUrl;
	}

}
