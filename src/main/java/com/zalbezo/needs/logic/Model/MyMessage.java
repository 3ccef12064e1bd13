/*
 * Pairs the message content object with its creation time text; both are read through getters
 * only.
 */
package com.zalbezo.needs.logic.Model;

/**
 * A message to the user: a new reply to one of the user's threads. createdTime is epoch ms as text.
 */
public class MyMessage {

	private MyMessageContent content;
	private String createdTime;

	public MyMessageContent getContent() {
		return content;
	}
	public String getCreatedTime() {
		return createdTime;
	}
}
