package com.zalbezo.needs.logic.Model;

/**
 * Answer to adding an evaluation. The app only checks that it arrived.
 */
public class AddRating {
}
