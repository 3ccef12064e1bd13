/*
 * Carries one public message received in the meeting: the sender's numeric node id, the sender's
 * name and the message text, in constructor order.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 收到公共消息事件Event
 ********************************************************************************************/
public class ReceivePublicMessageEvent {
    public int nodeId;
    public String name;
    public String message;

    public ReceivePublicMessageEvent(int nodeId, String name, String msg) {
        this.nodeId = nodeId;
        this.name = name;
        this.message = msg;
    }

}
