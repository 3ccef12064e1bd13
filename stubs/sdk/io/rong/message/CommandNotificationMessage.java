/*
 * Stand-in, not vendor code: CommandNotificationMessage of the RongIM chat SDK (io.rong.message),
 * which is not served. A named command with a data string, as a server sends into a chat room.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {
	private String name;
	private String data;

	public static CommandNotificationMessage obtain(String name, String data) {
		CommandNotificationMessage m = new CommandNotificationMessage();
		m.name = name;
		m.data = data;
		return m;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
