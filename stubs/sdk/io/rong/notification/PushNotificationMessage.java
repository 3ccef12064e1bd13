/*
 * Stand-in, not vendor code: PushNotificationMessage of the RongIM chat SDK
 * (io.rong.notification), which is not served. The stand-in sends no pushes.
 */
package io.rong.notification;

/**
 * Empty in this stub; the SDK's class carries the push's fields.
 */
public class PushNotificationMessage {
}
