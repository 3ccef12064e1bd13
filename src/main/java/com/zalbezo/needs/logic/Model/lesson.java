/*
 * Carries one lesson's data as strings, so a caller parses numbers such as size, seq or position
 * itself. Only id, the two quotas and position have setters, so they are the only fields code can
 * change after the object is filled. As a Serializable class, it serializes only if every value it
 * holds is serializable: HashMap itself is, while the runtime class of the list in pptMediaUri
 * decides for that field.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One lesson (section) of a chapter. Numbers (chapterNumber, number, seq, free, courseQ, lessonQ,
 * size, position in seconds) are the server's text. type is "video" or "ppt"; pptMediaUri holds the
 * page images of a ppt lesson; hlsUrls maps a quality level ("1", "2", ...) to its stream url.
 */
public class lesson implements Serializable {

	private String id;
	private String courseId;
	private String chapterId;
	private String chapterNumber;
	private String number;
	private String title;
	private String type;
	private String free;	// "1" = free to watch
	private String courseQ;	// course quota
	private String lessonQ;	// lesson quota
	private String seq;
	private String length;
	private String size;	// file size in bytes
	private String ext;
	private String mediaSource;
	private String mediaUri;
	private List<String> pptMediaUri;
	/**
	 * Keyed by quality level; HashMap.get returns null for a level the server did not send, so a
	 * caller checks before using the url.
	 */
	private HashMap<String, String> hlsUrls;
	private String vid;
	private String playprefix;
	private String prevideoUrl;
	private String fixvideoUrl;
	private String position;	// play position in seconds

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCourseId() {
		return courseId;
	}
	public String getChapterId() {
		return chapterId;
	}
	public String getChapterNumber() {
		return chapterNumber;
	}
	public String getNumber() {
		return number;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getFree() {
		return free;
	}
	public String getCourseQ() {
		return courseQ;
	}
	/**
	 * The quotas and the play position are the only values with setters, so these are what code
	 * updates on an existing lesson.
	 */
	public void setCourseQ(String courseQ) {
		this.courseQ = courseQ;
	}
	public String getLessonQ() {
		return lessonQ;
	}
	public void setLessonQ(String lessonQ) {
		this.lessonQ = lessonQ;
	}
	public String getSeq() {
		return seq;
	}
	public String getLength() {
		return length;
	}
	public String getSize() {
		return size;
	}
	public String getExt() {
		return ext;
	}
	public String getMediaSource() {
		return mediaSource;
	}
	public String getMediaUri() {
		return mediaUri;
	}
	public List<String> getPptMediaUri() {
		return pptMediaUri;
	}
	public HashMap<String, String> getHlsUrls() {
		return hlsUrls;
	}
	public String getVid() {
		return vid;
	}
	public String getPlayprefix() {
		return playprefix;
	}
	public String getPrevideoUrl() {
		return prevideoUrl;
	}
	public String getFixvideoUrl() {
		return fixvideoUrl;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
}
