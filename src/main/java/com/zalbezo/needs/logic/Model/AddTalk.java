package com.zalbezo.needs.logic.Model;

/**
 * Answer to starting a discussion thread. The app only checks that it arrived.
 */
public class AddTalk {
}
