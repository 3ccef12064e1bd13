package com.evvaNix.MeetingEvent;

import cn.tee3.avd.MScreen;
import cn.tee3.avd.VideoDevice;

import java.util.Comparator;

/********************************************************************************************
 * @Description:
 * <p/>
 * Comparator<VideoDevice> : video device comparator, higher level first;
 * at equal level a ScreenWindow comes first.
 ********************************************************************************************/
public class DeviceComparator implements Comparator<VideoDevice> {

    @Override
    public int compare(VideoDevice lhs, VideoDevice rhs) {
        // The default -1 covers lhs at a higher level, and lhs being a ScreenWindow at equal
        // level when rhs is not one.
        int ret = -1;
        // A higher level sorts first. At equal level a ScreenWindow precedes a plain device, and
        // two plain devices or two screens tie.
        if (lhs.getLevel() <= rhs.getLevel()) {
            if (lhs.getLevel() < rhs.getLevel()) {
                ret = 1;
            } else if (!(lhs instanceof MScreen.ScreenWindow)) {
                if (rhs instanceof MScreen.ScreenWindow) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (rhs instanceof MScreen.ScreenWindow) {
                ret = 0;
            }
        }
        return ret;
    }

    private String getOwnerId(String deviceId) {
        return STRoomService.instance().getOwnerId(deviceId);
    }
}
