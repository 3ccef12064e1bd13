/*
 * Stand-in, not vendor code: CommandNotificationMessage of the RongIM chat SDK (io.rong.message),
 * which is not served. A named command with a data string, as a server sends into a chat room;
 * the stand-in server sends none, so the app only tests for the type and reads the two values.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {
	private String name;
	private String data;

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
