/*
 * Carries a presenter change as two user ids, the previous presenter and the current one, taken by
 * the constructor in that order.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 演讲者变化事件Event
 ********************************************************************************************/
public class PresenterChangedEvent {
    public String prevUserId;
    public String curUseId;

    public PresenterChangedEvent(String prev, String cur) {
        prevUserId = prev;
        curUseId = cur;
    }
}
