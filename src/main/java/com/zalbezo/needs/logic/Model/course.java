/*
 * Serializable holder for one course as received, mostly read-only text. Only the title, cover
 * picture, join flag, approval status, last chapter, last lesson and share URL have setters, so
 * these are the only values that can be changed after the course is filled.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;

/**
 * One course as the course lists, the course page and the H5 pages hand it over. Counts,
 * rating (a float), price ("0.00" = free), startTime (epoch ms) and the flags iJoined / liveStatus
 * ("0" or "1") are kept as the server's text. approvalStatus is "approving", "unapprove" or
 * "approve_fail"; practice is 1 when the course has practice.
 */
public class course implements Serializable {

	/**
	 * id is text like the other identifiers; compare it with equals.
	 */
	private String id;
	private String title;
	private String subtitle;
	private String middlePicture;	// cover image url
	private String teacherName;
	private String rating;
	private String hitNum;
	private String length;
	private String studentNum;
	private String maxStudentNum;
	private String lessonCount;
	private String iFinished;	// finished lessons
	private String iJoined;
	/**
	 * Has a setter, so a course held in memory can be moved between its approval states without
	 * reloading.
	 */
	private String approvalStatus;
	/**
	 * A string test against "0.00" matches only that exact text; "0" or "0.0" would need numeric
	 * parsing.
	 */
	private String price;
	private String oldprice;
	private String orderId;
	private String activityCode;
	/**
	 * The only int flag; any value other than 1 means no practice.
	 */
	private int practice;
	private String ilastChapter;	// last chapter learned
	private String ilastLesson;	// last lesson learned
	/**
	 * liveStatus and iJoined are "0" or "1" as text, so test them with equals rather than parsing
	 * to boolean; Boolean.parseBoolean("1") is false.
	 */
	private String liveStatus;
	/**
	 * Epoch ms as text; Long.parseLong turns it into a number for a Date or a countdown.
	 */
	private String startTime;
	private String type;	// video / live / ppt
	private String shareUrl;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getMiddlePicture() {
		return middlePicture;
	}
	public void setMiddlePicture(String middlePicture) {
		this.middlePicture = middlePicture;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public String getRating() {
		return rating;
	}
	public String getHitNum() {
		return hitNum;
	}
	public String getLength() {
		return length;
	}
	public String getStudentNum() {
		return studentNum;
	}
	public String getMaxStudentNum() {
		return maxStudentNum;
	}
	public String getLessonCount() {
		return lessonCount;
	}
	public String getiFinished() {
		return iFinished;
	}
	public String getiJoined() {
		return iJoined;
	}
	public void setiJoined(String iJoined) {
		this.iJoined = iJoined;
	}
	public String getApprovalStatus() {
		return approvalStatus;
	}
	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public String getPrice() {
		return price;
	}
	public String getOldprice() {
		return oldprice;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getActivityCode() {
		return activityCode;
	}
	public int getPractice() {
		return practice;
	}
	public String getIlastChapter() {
		return ilastChapter;
	}
	public void setIlastChapter(String ilastChapter) {
		this.ilastChapter = ilastChapter;
	}
	public String getIlastLesson() {
		return ilastLesson;
	}
	public void setIlastLesson(String ilastLesson) {
		this.ilastLesson = ilastLesson;
	}
	public String getLiveStatus() {
		return liveStatus;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getType() {
		return type;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
