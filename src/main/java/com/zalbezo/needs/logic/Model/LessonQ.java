/*
 * Holds the three text fields of the position update reply, read through getters only.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of the lesson position update: success is "success" when accepted; courseQ and lessonQ
 * are the remaining quotas as text (empty when unlimited).
 */
public class LessonQ {

	private String success;
	/**
	 * Empty means no limit, so test for emptiness before parsing the value as a number.
	 */
	private String courseQ;
	private String lessonQ;

	public String getSuccess() {
		return success;
	}
	public String getCourseQ() {
		return courseQ;
	}
	public String getLessonQ() {
		return lessonQ;
	}
}
