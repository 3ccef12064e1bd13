package com.zalbezo.needs.app.bean;

/**
 * A failed login answer. The app reads none of its members.
 */
public class LoginFailRsp {
}
