/*
 * Carries the new total number of users online in the meeting when that count changes, with the
 * value passed in through the constructor.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description:  会议在线人数变化事件Event
 ********************************************************************************************/
public class MeetingUserCountChangedEvent {

    public int iTotalCount;

    public MeetingUserCountChangedEvent(int iTotalCount) {
        this.iTotalCount = iTotalCount;
    }
}
