/*
 * Static string helpers: an empty test, a mobile number pattern, and a converter from small
 * integers to Chinese numerals built from the two lookup tables.
 */
package com.zalbezo.needs.app.common;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * A 1, then a digit from 3 to 9, then nine more digits: 11 digits in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * Indexed by place: 0 is ones, 1 tens, 2 hundreds and 3 thousands. This is why only numbers
	 * below 10000 are converted.
	 */
	private static final String[] UNITS = { "", "十", "百", "千" };

	/**
	 * true for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * true for an 11-digit mainland mobile number such as "13812345678".
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * The number in Chinese numerals, as in "第十二章": 1 gives "一", 10 "十", 12 "十二", 20 "二十",
	 * 105 "一百零五". Numbers from 10000 on, and negatives, come back as digits.
	 */
	public static String foematInteger(int num) {
		if (num < 0 || num >= 10000) {
			return String.valueOf(num);
		}
		if (num == 0) {
			return DIGITS[0];
		}
		String text = String.valueOf(num);
		int length = text.length();
		StringBuilder sb = new StringBuilder();
		// Set by a zero digit and cleared by the next nonzero one, so a run of zeros gives a
		// single 零 and trailing zeros give none: 1001 becomes 一千零一, 1000 becomes 一千.
		boolean zero = false;
		for (int i = 0; i < length; i++) {
			int digit = text.charAt(i) - '0';
			int unit = length - 1 - i;
			if (digit == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(DIGITS[0]);
				zero = false;
			}
			// 10 to 19 are read "十", "十一", ... without a leading "一".
			if (!(digit == 1 && unit == 1 && i == 0)) {
				// The dropped 一 applies only at i 0, so 110 keeps it and becomes 一百一十.
				sb.append(DIGITS[digit]);
			}
			sb.append(UNITS[unit]);
		}
		return sb.toString();
	}
}
