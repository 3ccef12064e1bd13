/*
 * Read-only holder pairing a lessonId with its course quota and lesson quota, both as text a
 * caller must parse.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One lesson's quotas as the server answers the quota update; numbers as text.
 */
public class quatoSever {

	private String lessonId;
	private String courseQ;
	private String lessonQ;

	public String getLessonId() {
		return lessonId;
	}
	public String getCourseQ() {
		return courseQ;
	}
	public String getLessonQ() {
		return lessonQ;
	}
}
