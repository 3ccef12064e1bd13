/*
 * Five public string fields for a teacher: role, ids, name and avatar URL.
 */
package com.zalbezo.needs.logic.Model;

public class liveTeacher {
	public String role;
	public String userId;
	public String userName;
	public String im_userId;
	public String avatarUrl;
}
