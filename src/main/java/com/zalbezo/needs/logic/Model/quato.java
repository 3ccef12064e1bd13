/*
 * Write-only holder: setters fill course id, lesson id and play count and there are no getters, so
 * the values are read by serializing the fields.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One lesson's local play count, sent as JSON (courseId, lessonId, playcount) in the quota update.
 */
public class quato {

	private String courseId;
	private String lessonId;
	private int playcount;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}
	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}
}
