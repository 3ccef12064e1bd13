/*
 * Carries the numeric result of opening the local microphone; the constructor always replaces the
 * field's default of 0.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 打开本地麦克风事件Event
 ********************************************************************************************/
public class MicrophoneOpenEvent {
    public int result = 0;

    public MicrophoneOpenEvent(int result) {
        this.result = result;
    }
}
