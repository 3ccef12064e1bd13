/*
 * Read-only holder of one lesson note as the server sends it. Every field is text with only a
 * getter, and being Serializable lets a note be written with Java serialization.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;

/**
 * A note on a lesson. createdTime is epoch ms as text, content is HTML.
 */
public class LessonNote implements Serializable {

	/**
	 * The course, chapter and lesson text say where the note was written.
	 */
	private String courseTitle;
	private String chapterNumber;
	private String lessonNumber;
	private String nickname;
	private String avatar;
	private String content;
	private String createdTime;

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
}
