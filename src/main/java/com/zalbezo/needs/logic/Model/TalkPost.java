/*
 * Mutable bean for one reply in a thread. Every field has a setter, so a reply can be filled in
 * code as well as read.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One reply in a discussion thread. createdTime is epoch ms as text, content is HTML.
 */
public class TalkPost {

	private String id;
	private String uid;
	private String courseId;
	private String lessonId;
	private String nickname;
	private String avatar;
	private String content;
	private String createdTime;

	/**
	 * id and uid are held as text, so compare them with equals, not ==.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
