/*
 * Turns a JSON error body into a message string, with a fixed unknown-error text as the fallback.
 */
package com.zalbezo.needs.app.common;

import com.zalbezo.needs.app.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessageUtils {
	
	/**
	 * @param inputJsonString
	 *            格式{"error":"用户名错误"}
	 * @return 错误信息
	 */
	public static String GetErrorMsgDes(String inputJsonString) {

		// Returned unchanged for empty input, invalid JSON, or JSON that has no "error" key.
		String des = "未知错误";

		if (!StringUtils.isEmpty(inputJsonString)) {
			JSONObject jsonObj = null;

			try {
				jsonObj = new JSONObject(inputJsonString);
				if (jsonObj.has("error")) {
					des = jsonObj.getString("error");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// jsonObj is non-null here only when parsing succeeded and reading "error" threw,
				// so "message" is tried as a fallback.
				if (jsonObj != null) {
					try {
						des = jsonObj.getString("message");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		}

		return des;

	}
}
