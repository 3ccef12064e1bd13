package com.zalbezo.needs.logic.Model;

/**
 * Answer to adding a note. The app only checks that it arrived.
 */
public class AddNote {
}
