/*
 * Mutable pair of a key and a display name for one menu entry, so the shown text can change
 * without changing what the code matches on.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One entry of a pop-up menu: key is what the code acts on, showName the text shown.
 */
public class NDMenuItem {

	private String key;
	private String showName;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
}
