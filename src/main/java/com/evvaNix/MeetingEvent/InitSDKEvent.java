/*
 * Carries the outcome of SDK initialization: a numeric result code and an accompanying message,
 * both assigned by the constructor.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 初始化SDK事件Event
 ********************************************************************************************/
public class InitSDKEvent {
    public int iResult;
    public String msgInfo;

    public InitSDKEvent(int result, String msg) {
        this.iResult = result;
        this.msgInfo = msg;
    }
}
