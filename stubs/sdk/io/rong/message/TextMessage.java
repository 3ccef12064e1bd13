/*
 * Stand-in, not vendor code: TextMessage of the RongIM chat SDK (io.rong.message), which is not
 * served. Text with an optional extra string the sender attaches.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
	private final String content;
	private String extra;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		return "TextMessage{content=" + content + ", extra=" + extra + "}";
	}
}
