/*
 * Read-only holder of one evaluation of a lesson as the server sends it. Every field is text and
 * has only a getter, so the class offers no way to change it after it is read.
 */
package com.zalbezo.needs.logic.Model;

/**
 * An evaluation of a lesson. rating is a float as text, createdTime epoch ms as text, content HTML.
 */
public class LessonEvaluation {

	private String courseTitle;
	private String chapterNumber;
	private String lessonNumber;
	private String nickname;
	private String avatar;
	private String content;
	private String createdTime;
	/**
	 * Needs parsing before any numeric use.
	 */
	private String rating;

	public String getCourseTitle() {
		return courseTitle;
	}
	public String getChapterNumber() {
		return chapterNumber;
	}
	public String getLessonNumber() {
		return lessonNumber;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public String getRating() {
		return rating;
	}
}
