/*
 * Names the three kinds of failure a video download can report.
 */
package com.easefun.polyvsdk;

/**
 * 
 * 类功能描述：下载错误的种类
 *
 */
public enum PolyvDownloaderErrorType {
	VID_IS_NULL, NOT_PERMISSION, RUNTIME_EXCEPTION
}
