/*
 * Carries the result of joining a meeting as a numeric code plus a message text, both assigned by
 * the constructor and publicly readable.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description:  加入结果事件Event
 ********************************************************************************************/
public class JoinResultEvent {
    public int iResult;
    public String msgInfo;

    public JoinResultEvent(int result, String msg) {
        this.iResult = result;
        this.msgInfo = msg;
    }

}
