/*
 * Carries the outcome of a request as a code, a description and a data string. It is built only
 * through the static resultWithData factories, since the constructor is private, and nothing in
 * the class changes the fields after construction.
 */
package com.zalbezo.needs.base;

/**
 * Outcome of a request: a code, a description (for network replies the raw body) and optional
 * extra data.
 */
public class NDCommonResult {

	public enum NDResultCode {
		ND_RESULT_CODE_SUCCESS, ND_RESULT_CODE_FAILURE, ND_RESULT_CODE_EMPTY, ND_RESULT_CODE_NETWORK_FAILURE
	}

	private NDResultCode resultCode;
	private String resultDesc;
	private String resultData;

	private NDCommonResult(NDResultCode code, String desc, String data) {
		this.resultCode = code;
		this.resultDesc = desc;
		this.resultData = data;
	}

	/**
	 * Two-argument form; the result's data is null.
	 */
	public static NDCommonResult resultWithData(NDResultCode code, String desc) {
		return new NDCommonResult(code, desc, null);
	}

	public static NDCommonResult resultWithData(NDResultCode code, String desc, String data) {
		return new NDCommonResult(code, desc, data);
	}

	public NDResultCode getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getResultData() {
		return resultData;
	}
}
