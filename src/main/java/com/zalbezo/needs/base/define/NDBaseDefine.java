package com.zalbezo.needs.base.define;

/**
 * Groups the IM message kinds and the push kinds.
 */
public class NDBaseDefine {
	public enum NDIMMSGType {
		ND_MSG_TYPE_RESP, // 应答包
		ND_MSG_TYPE_PUSH // 推送包
	}

	public enum NDPushType {
		ND_PUSH_TYPE_SYSTEM, // 系统推送
		ND_PUSH_TYPE_FRIENDMSG, // 好友消息推送
		ND_PUSH_TYPE_NEWUSERREGIST, // 新用户注册推送
		ND_PUSH_TYPE_FRIENDREQUEST // 好友请求推送
	}
}
