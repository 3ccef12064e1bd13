/*
 * Carries the notice that the local user left the meeting: a numeric reason code and the id that
 * the notice came from.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 自己退出会议事件Event
 ********************************************************************************************/
public class LeaveIndicationEvent {
    public int reason;
    public String fromId;

    public LeaveIndicationEvent(int reason, String fromId) {
        this.reason = reason;
        this.fromId = fromId;
    }
}
