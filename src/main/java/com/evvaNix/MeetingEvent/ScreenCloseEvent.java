/*
 * Carries the closing of a screen share, identified by a numeric node id and the screen's id, both
 * set by the constructor.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 关闭屏幕共享事件Event
 ********************************************************************************************/
public class ScreenCloseEvent {
    public int nodeId;
    public String screenId;

    public ScreenCloseEvent(int nodeId, String screenId) {
        this.nodeId = nodeId;
        this.screenId = screenId;
    }
}
