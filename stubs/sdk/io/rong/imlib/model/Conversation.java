/*
 * Stand-in, not vendor code: Conversation of the RongIM chat SDK (io.rong.imlib.model), which is
 * not served. Only the chat-room conversation type is used.
 */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		/**
		 * Only CHATROOM here; the SDK also has PRIVATE, GROUP and other types.
		 */
		CHATROOM
	}
}
