/*
 * Read-only holder of one teacher's real name, title, HTML about text and avatar, as listed in
 * coursesummary's teachers.
 */
package com.zalbezo.needs.logic.Model;

/**
 * A teacher of a course. about is HTML.
 */
public class teacher {

	private String truename;
	private String title;
	private String about;
	private String avatar;

	public String getTruename() {
		return truename;
	}
	public String getTitle() {
		return title;
	}
	public String getAbout() {
		return about;
	}
	public String getAvatar() {
		return avatar;
	}
}
