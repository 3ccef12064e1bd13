/*
 * Carries the DeviceBean of the video device whose stream was opened, handing listeners the device
 * details through one public field.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

/********************************************************************************************
 * @Description:
 *  视频传播数据打开事件Event
 *
 ********************************************************************************************/
public class VideoOpenEvent {
    public DeviceBean deviceBean;

    public VideoOpenEvent(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

}
