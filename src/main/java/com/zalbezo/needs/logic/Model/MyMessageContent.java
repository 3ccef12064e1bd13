/*
 * Holds seven private strings that describe a post and its thread: the post id, the author's id
 * and nickname, the thread id, content and type, and a course id. Every field is reached only
 * through getters and setters that store values as given. Nothing is parsed, so threadType stays a
 * raw string and any field may be null.
 */
package com.zalbezo.needs.logic.Model;

public class MyMessageContent {
	  private   String postId ;
	  private  String postUserId ;
	  private   String postUserNickname ;
	  private   String threadId  ;
	  private   String threadContent ;
	  private  String threadType ;
	  private String courseId;  //课程的id
	  
	public String getPostId() {
		return postId;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	public String getPostUserId() {
		return postUserId;
	}
	public void setPostUserId(String postUserId) {
		this.postUserId = postUserId;
	}
	public String getPostUserNickname() {
		return postUserNickname;
	}
	public void setPostUserNickname(String postUserNickname) {
		this.postUserNickname = postUserNickname;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public String getThreadContent() {
		return threadContent;
	}
	public void setThreadContent(String threadContent) {
		this.threadContent = threadContent;
	}
	public String getThreadType() {
		return threadType;
	}
	public void setThreadType(String threadType) {
		this.threadType = threadType;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	

}
