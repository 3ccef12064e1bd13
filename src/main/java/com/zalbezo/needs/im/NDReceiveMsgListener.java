/*
 * Receives incoming IM messages and hands the meeting-related ones to MeetingManager. onReceived
 * sorts messages by content type. Text messages have their body unwrapped from JSON where possible
 * and are passed on with the sender ID and extra data. Command notifications are passed on by name
 * only when the name is set and the data is non-empty JSON. Any other content type is dropped, and
 * every handler returns false.
 */
package com.zalbezo.needs.im;

import android.util.Log;

import com.zalbezo.needs.app.utils.StringUtils;
import com.evvaNix.MeetingEvent.MeetingManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import org.json.JSONObject;

public class NDReceiveMsgListener implements RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {
    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            Log.d("onReceived", "TextMessage---收收收收--接收到一条【文字消息】-----" + textMessage.getContent() + ",getExtra:" + textMessage.getExtra());
            processTextMessage(message);
        } else if (message.getContent() instanceof CommandNotificationMessage) {
            CommandNotificationMessage cmdNtfMessage = (CommandNotificationMessage) message.getContent();
            Log.e("onReceived", "cmdNtfMessage---收收收收--接收到一条【命令通知消息】----- " + cmdNtfMessage.getData() + ",getName:" + cmdNtfMessage.getName());
            processCommandNtyMsg(cmdNtfMessage.getName(), cmdNtfMessage.getData());
        }
        return false;
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushMessage) {
        return false;
    }


    private boolean processTextMessage(Message msg) {
        TextMessage textMessage = (TextMessage) msg.getContent();
        Log.d("processTextMessage", "  receviere" + textMessage.getContent());
        String sendUid = msg.getSenderUserId();
        String msgContent = textMessage.getContent();
        String extra = textMessage.getExtra();
        try {
            // If the body is a JSON object with a content key, that value replaces the body, so
            // {"content":"hi"} becomes hi; plain text makes the parser throw, and the empty catch
            // lets the raw text through unchanged.
            JSONObject jsonObj = new JSONObject(msgContent);
            if (jsonObj.has("content")) {
                msgContent = jsonObj.getString("content");
            }
        } catch (Exception e) {
        }

        MeetingManager.getInstance().ProcessRCTextMessage(sendUid, msgContent, extra);
        return false;
    }

    private boolean processCommandNtyMsg(String name, String data) {
        // Names match case-insensitively, so onuserchanged is routed like onUserChanged; any other
        // name is ignored.
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
            if ("onUserChanged".equalsIgnoreCase(name)) {
                MeetingManager.getInstance().ProcessRCOnUserChanged(data);
            } else if ("onDataChanged".equalsIgnoreCase(name)) {
                MeetingManager.getInstance().ProcessRCOnDataChanged(data);
            }
        }
        return false;
    }
}
