/*
 * Holds a login response as two slots, a failure payload and a success payload, with plain getters
 * and setters; nothing here keeps both from being set.
 */
package com.zalbezo.needs.app.bean;

public class LoginRsp {

	private LoginFailRsp loginfail;
	private LoginSuccesRsp loginSuc;

	/**
	 * @return the loginfail
	 */
	public LoginFailRsp getLoginfail() {
		return loginfail;
	}

	/**
	 * @param loginfail
	 *            the loginfail to set
	 */
	public void setLoginfail(LoginFailRsp loginfail) {
		this.loginfail = loginfail;
	}

	/**
	 * @return the loginSuc
	 */
	public LoginSuccesRsp getLoginSuc() {
		return loginSuc;
	}

	/**
	 * @param loginSuc
	 *            the loginSuc to set
	 */
	public void setLoginSuc(LoginSuccesRsp loginSuc) {
		this.loginSuc = loginSuc;
	}

}
