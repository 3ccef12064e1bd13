/*
 * Stand-in, not vendor code: MessageContent of the RongIM chat SDK (io.rong.imlib.model), which
 * is not served. The base of every kind of message content.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
