/*
 * Holds the token text of a login_with_token reply behind a getter.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of login_with_token: the token, empty when the old one is no longer valid.
 */
public class LoginToken {

	private String token;

	public String getToken() {
		return token;
	}
}
