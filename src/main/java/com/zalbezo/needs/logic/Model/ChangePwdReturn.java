/*
 * Holds the single success flag of a password change reply as text.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of a password change: success is "true" when done.
 */
public class ChangePwdReturn {

	private String success;

	public String getSuccess() {
		return success;
	}
}
