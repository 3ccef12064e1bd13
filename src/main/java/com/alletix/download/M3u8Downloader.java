/*
 * Holds only a static log tag set to the class's simple name.
 */
package com.alletix.download;

public class M3u8Downloader {
    private static String TAG = M3u8Downloader.class.getSimpleName();
}
