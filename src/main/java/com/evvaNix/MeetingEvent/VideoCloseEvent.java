/*
 * Carries the DeviceBean of the video device whose stream was closed, handing listeners the device
 * details through one public field.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

/********************************************************************************************
 * @Description:关闭视频传播事件Event
 ********************************************************************************************/
public class VideoCloseEvent {
    public DeviceBean deviceBean;

    public VideoCloseEvent(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }
}
