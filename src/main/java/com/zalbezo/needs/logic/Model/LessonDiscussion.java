/*
 * Read-only holder of one lesson discussion thread as the server sends it. Every field is kept as
 * text and has only a getter, so the class offers no way to change a thread once it is filled;
 * being Serializable lets it be written with Java serialization.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;

/**
 * A discussion thread (topic) of a lesson. createdTime is epoch ms as text, content is HTML and
 * postNum the number of replies.
 */
public class LessonDiscussion implements Serializable {

	/**
	 * id is the thread's own id; courseId and lessonId identify the lesson the thread belongs to.
	 */
	private String id;
	private String uid;
	private String courseId;
	private String lessonId;
	private String courseTitle;
	private String lessonTitle;
	private String chapterNumber;
	private String lessonNumber;
	private String nickname;
	private String avatar;
	private String content;
	private String createdTime;
	/**
	 * Kept as text; parse it before counting or comparing.
	 */
	private String postNum;

	public String getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public String getCourseId() {
		return courseId;
	}
	public String getLessonId() {
		return lessonId;
	}
	public String getCourseTitle() {
		return courseTitle;
	}
	public String getLessonTitle() {
		return lessonTitle;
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
	public String getPostNum() {
		return postNum;
	}
}
