/*
 * Carries the SDK User object of a participant who has left, so listeners can update their record
 * of who is present.
 */
package com.evvaNix.MeetingEvent;

import cn.tee3.avd.User;

/********************************************************************************************
 * @Description: 某用户走出消息事件Event
 ********************************************************************************************/
public class LiveUserLeaveEvent {

    public User user;

    public LiveUserLeaveEvent(User user) {
        this.user = user;
    }
}
