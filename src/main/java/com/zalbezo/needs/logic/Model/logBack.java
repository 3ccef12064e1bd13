/*
 * Read-only holder of the id the server gives a stored log record.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of user_event_log_record: the id of the stored log record.
 */
public class logBack {

	private String id;

	public String getId() {
		return id;
	}
}
