/*
 * Four public string fields: IM user id, user name, level and role.
 */
package com.zalbezo.needs.logic.Model;

public class liveRoom {
	public String im_userId;
	public String userName;
	public String level;
	public String role;
}
