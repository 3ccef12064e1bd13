/*
 * Stand-in for Baidu Mobile Statistics' com.baidu.mobstat.SendStrategyEnum (not served by Maven
 * Central): when logs would be sent; the app asks only for "at app start".
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	/**
	 * Baidu's enum also has ONCE_A_DAY and SET_TIME_INTERVAL.
	 */
	APP_START
}
