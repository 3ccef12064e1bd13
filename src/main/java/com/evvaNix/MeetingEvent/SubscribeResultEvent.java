/*
 * Carries the response to a subscription request: the numeric result, the id it came from and a
 * numeric type, assigned by the constructor in that order.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description:  订阅结果响应事件Event
 ********************************************************************************************/
public class SubscribeResultEvent {
    public int iResult;
    public String fromId;
    public int type;

    public SubscribeResultEvent(int result, String fromId, int type) {
        this.iResult = result;
        this.fromId = fromId;
        this.type = type;
    }
}
