/*
 * Carries the numeric result of closing the local microphone; the constructor always overwrites
 * the field's default of 0.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description:  关闭本地麦克风事件Event
 ********************************************************************************************/
public class MicrophoneCloseEvent {
    public int result = 0;

    public MicrophoneCloseEvent(int result) {
        this.result = result;
    }
}
