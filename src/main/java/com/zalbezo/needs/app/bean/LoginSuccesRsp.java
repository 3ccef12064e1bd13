/*
 * Holds the three answer fields behind getters only; nothing here checks them or tells success
 * from refusal.
 */
package com.zalbezo.needs.app.bean;

/**
 * Answer of a login: the token and the user, or error when refused.
 */
public class LoginSuccesRsp {

	private String token;
	private NeedsUser user;
	private String error;

	public String getToken() {
		return token;
	}
	public NeedsUser getUser() {
		return user;
	}
	public String getError() {
		return error;
	}
}
