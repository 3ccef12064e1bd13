/*
 * Holds the success and error texts of a mobile check or bind reply, read through getters.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of a mobile check or bind: success is "true" when done, otherwise error says why.
 */
public class MobileBindToken {

	private String success;
	private String error;

	public String getSuccess() {
		return success;
	}
	public String getError() {
		return error;
	}
}
