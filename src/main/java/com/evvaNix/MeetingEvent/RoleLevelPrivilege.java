/*
 * Defines role privilege values as bits and static helpers that set, clear and test them in an int
 * mask. Each nonzero value is a distinct single bit, so several roles combine with OR.
 */
package com.evvaNix.MeetingEvent;

/********************************************************************************************
 * @Description: 角色登记权限枚举类
 ********************************************************************************************/
public class RoleLevelPrivilege {


    //权限 : 普通用户 < 助手 < 房间普通用户 < 特殊用户 ( presenter ) < 房间所有者  (owner)
    public static final int privilege_user_normal = 0x0000;
    public static final int privilege_assistant = 0x0004;
    public static final int privilege_room_normal = 0x0010;
    public static final int privilege_presenter = 0x0040;
    public static final int privilege_room_main = 0x0080;

    private static final String TAG = "RoleLevelPrivilege";
    private int privileges;

    public static int setFlag(int num, int flag) {
        return num | flag;
    }

    public static int clearFlag(int num, int flag) {
        return num & (~flag);
    }

    /**
     * True if any bit of flag is set in num; privilege_user_normal is 0, so testing for it is
     * always false.
     */
    public static boolean hasFlag(int num, int flag) {
        return ((num & flag) != 0);
    }

}
