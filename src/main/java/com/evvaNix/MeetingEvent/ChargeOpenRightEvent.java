/*
 * Carries one flag telling listeners whether the request to open permission for a charged meeting
 * was agreed to.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 申请收费会议打开权限事件Event
 ********************************************************************************************/
public class ChargeOpenRightEvent {
    public boolean bAgree = false;

    public ChargeOpenRightEvent(boolean agreed) {
        bAgree = agreed;
    }
}
