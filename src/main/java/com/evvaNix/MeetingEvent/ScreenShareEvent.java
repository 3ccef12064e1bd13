/*
 * Carries the DeviceBean of a screen being shared, handing listeners the device details through
 * one public field set by the constructor.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

/********************************************************************************************
 * @Description: 屏幕共享事件Event
 ********************************************************************************************/
public class ScreenShareEvent {

    public DeviceBean deviceBean;

    public ScreenShareEvent(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }
}
