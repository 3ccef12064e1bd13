/*
 * Stand-in, not vendor code: Message of the RongIM chat SDK (io.rong.imlib.model), which is not
 * served. A sent message as receivers get it: who sent it and its content.
 */
package io.rong.imlib.model;

public class Message {
	private final String senderUserId;
	private final MessageContent content;

	/** Made by the stand-in client when a message is sent. */
	public Message(String senderUserId, MessageContent content) {
		this.senderUserId = senderUserId;
		this.content = content;
	}

	public MessageContent getContent() {
		return content;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	@Override
	public String toString() {
		return "Message{sender=" + senderUserId + ", content=" + content + "}";
	}
}
