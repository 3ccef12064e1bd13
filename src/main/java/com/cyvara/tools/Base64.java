/*
 * Decodes Base64 text by handing it straight to Android's own decoder with its default flags.
 */
package com.cyvara.tools;

public class Base64 {

	/**
	 * Decodes standard Base64 text; line breaks are ignored.
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
