package com.zalbezo.needs.logic.Model;

/**
 * Answer of user_get_academy. The app only checks that it arrived.
 */
public class UserAcademy {
}
