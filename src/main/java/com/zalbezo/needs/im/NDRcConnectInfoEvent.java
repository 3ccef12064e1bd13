/*
 * EventBus payload that pairs a connect outcome with the library's error code, which stays null
 * unless the two-argument constructor is used.
 */
package com.zalbezo.needs.im;

import io.rong.imlib.RongIMClient;

public class NDRcConnectInfoEvent {
    public NDRcConnectInfo conInfo;
    public RongIMClient.ErrorCode errorCode;

    public NDRcConnectInfoEvent(NDRcConnectInfo conInfo, RongIMClient.ErrorCode errorCode) {
        this.conInfo = conInfo;
        this.errorCode = errorCode;
    }

    public NDRcConnectInfoEvent(NDRcConnectInfo conInfo) {
        this(conInfo, null);
    }
}
