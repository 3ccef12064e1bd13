/*
 * Holds the four text fields of the SMS code reply, read through getters only; which of them are
 * set depends on whether the request was accepted.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of the SMS code request: mtoken to send back with the code, the image captcha urls,
 * or error when refused.
 */
public class RegisterToken {

	private String mtoken;
	private String imgUrl;
	private String checkUrl;
	private String error;

	public String getMtoken() {
		return mtoken;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getCheckUrl() {
		return checkUrl;
	}
	public String getError() {
		return error;
	}
}
