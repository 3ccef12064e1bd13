/*
 * Mutable bean for one play log record, filled field by field and read back when the record is
 * sent. Every value is held as text, numbers and times included, so callers convert values to
 * strings before calling a setter. Nothing checks or links the fields to one another; for example,
 * a stopTime earlier than startTime is stored as given.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One play log record for user_event_log_record. Each set value is sent as a parameter of the same
 * name; unset (empty) ones are left out.
 */
public class LogItem {

	/**
	 * Fields start as null and stay null until their setter runs, so an unset value reads back as
	 * null, not as empty text.
	 */
	private String id;
	private String key;
	private String courseId;
	private String lessonId;
	private String totalCost;
	private String startPosition;
	private String lastPosition;
	private String startTime;
	private String stopTime;
	private String unit;
	private String quality;
	private String data;
	private String errorCode;
	private String errorMsg;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getLessonId() {
		return lessonId;
	}
	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}
	public String getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}
	public String getLastPosition() {
		return lastPosition;
	}
	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getQuality() {
		return quality;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
