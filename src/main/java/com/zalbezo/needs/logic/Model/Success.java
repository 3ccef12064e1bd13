/*
 * Holds the single success flag of a reply as text.
 */
package com.zalbezo.needs.logic.Model;

/**
 * A plain answer: success is "true" when done.
 */
public class Success {

	private String success;

	public String getSuccess() {
		return success;
	}
}
