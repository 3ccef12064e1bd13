/*
 * Carries the new connection status of the room's server, as the room SDK's ConnectionStatus
 * value, to listeners for server state changes.
 */
package com.evvaNix.MeetingEvent;

import cn.tee3.avd.Room;

/********************************************************************************************
 * @Description: 服务器状态改变事件Event
 ********************************************************************************************/
public class LiveServerStateEvent {
    public Room.ConnectionStatus status;

    public LiveServerStateEvent(Room.ConnectionStatus status) {
        this.status = status;
    }
}
