/*
 * Mutable bean of six instant-messaging strings: user id, token, app key, room id, user name and
 * portrait URI. The fields are package-private, so classes in this package can read them directly
 * as well as through the getters and setters. The accessors only copy values in and out with no
 * checks, so any field stays null until set.
 */
package com.zalbezo.needs.logic.Model;

public class ImRcConfig {
	String im_userId;
	/* 用户通讯唯一ID */
	String im_token;
        /* 操作Token */
	String im_appKey;
	/* 应用ID，融云分配 */
	String im_roomId;
	/* 房间ID */
	String im_userName;
	/* 用户名称 */
	String im_portraitUri;
        /* 用户头像 */
       public String getIm_userId() {
	return im_userId;
	}

	public void setIm_userId(String im_userId) {
		this.im_userId = im_userId;
	}

	public String getIm_token() {
		return im_token;
	}

	public void setIm_token(String im_token) {
		this.im_token = im_token;
	}

	public String getIm_appKey() {
		return im_appKey;
	}

	public void setIm_appKey(String im_appkey) {
		this.im_appKey = im_appkey;
	}

	public String getIm_roomId() {
		return im_roomId;
	}

	public void setIm_roomId(String im_roomId) {
		this.im_roomId = im_roomId;
	}

	public String getIm_userName() {
		return im_userName;
	}

	public void setIm_userName(String im_userName) {
		this.im_userName = im_userName;
	}

	public String getIm_portraitUri() {
		return im_portraitUri;
	}

	public void setIm_portraitUri(String im_portraitUri) {
		this.im_portraitUri = im_portraitUri;
	}

}
