/*
 * Stand-in, not vendor code: CommandNotificationMessage of the RongIM chat SDK (io.rong.message),
 * which is not served. A named command with a data string, as a server sends into a chat room.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {
	private final String name;
	private final String data;

	private CommandNotificationMessage(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public static CommandNotificationMessage obtain(String name, String data) {
		return new CommandNotificationMessage(name, data);
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "CommandNotificationMessage{name=" + name + ", data=" + data + "}";
	}
}
