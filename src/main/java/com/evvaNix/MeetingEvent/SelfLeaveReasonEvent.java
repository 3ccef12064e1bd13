/*
 * Carries the numeric reason code for why the local user left the meeting, passed in through the
 * constructor.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 退出会议原因事件Event
 ********************************************************************************************/
public class SelfLeaveReasonEvent {
    public int reason;

    public SelfLeaveReasonEvent(int reason) {
        this.reason = reason;
    }
}
