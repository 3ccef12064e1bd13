package com.zalbezo.needs.logic.Model;

/**
 * Answer to replying in a thread. The app only checks that it arrived.
 */
public class AddPostReply {
}
