/*
 * Read-only holder of the quota update's answer; success is text, so a caller compares it with
 * "true" instead of reading a boolean.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * Answer of the quota update: success is "true" when done, quotas the server's quotas.
 */
public class responeQuotasUpadte {

	private String success;
	private List<quatoSever> quotas;

	public String getSuccess() {
		return success;
	}
	public List<quatoSever> getQuotas() {
		return quotas;
	}
}
