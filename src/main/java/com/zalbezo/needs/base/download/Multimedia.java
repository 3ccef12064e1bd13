/*
 * One file to fetch: its source url, local directory, file name, and an optional mime string that
 * defaults to "". There are no setters, so values are fixed at construction. M3u8Downloader builds
 * one per playlist segment, with fileDir already ending in a separator.
 */
package com.zalbezo.needs.base.download;

public class Multimedia {
	/**
	 * 文件的下载链接
	 */
	private String url;
	/**
	 * 下载的文件目录
	 */
	private String fileDir;
	/**
	 * 下载存储的文件名
	 */
	private String fileName;
	/**
	 * 不需要，此参数根具不同的需求提供额外的支持
	 */
	private String mime;
	public Multimedia(String url, String fileDir, String fileName) {
		this(url, fileDir, fileName, "");
	}
	public Multimedia(String url, String fileDir, String fileName, String mime) {
		this.url = url;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.mime = mime;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Multimedia { ")
		.append("url=").append(url)
		.append(", fileDir=").append(fileDir)
		.append(", fileName=").append(fileName)
		.append(", mime=").append(mime).append("]");
		return sb.toString();
	}
	public String getUrl() {
		return url;
	}
	public String getFileDir() {
		return fileDir;
	}
	public String getFileName() {
		return fileName;
	}
	public String getMime() {
		return mime;
	}
	
}
