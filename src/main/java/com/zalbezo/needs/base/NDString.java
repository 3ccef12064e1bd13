/*
 * Request names for server APIs, kept as constants. Most are underscore identifiers, but
 * LOGIN_WITH_SMSCODE alone is a slash-separated path, so the two forms differ in shape.
 */
package com.zalbezo.needs.base;

public class NDString {

	// Check update
	public final static String VERSION_CHECK = "app_version_check";

	// Log record
	public final static String USR_LOG_REC = "user_event_log_record";

	// Obtain smscode
	public final static String OBTAIN_SMSCODE = "user_mobile_smscode_token";

	// Login with email
	public final static String LOGIN = "user_login_with_email";
	
	//LOGIN_WITH_SMSCODE
	public final static String LOGIN_WITH_SMSCODE = "user/smscode/login";

	// Obtain token
	public final static String TOKEN_CHECK = "login_with_token";

	// uploadAvatar
	public final static String UPLOAD_AVATAR = "user_avatar_upload";

	// upload TrainCountTime
	public final static String QUOTAS_UPDATE = "my_course_lesson_quotas_update";

}
