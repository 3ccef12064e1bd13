/*
 * Process-wide singleton that wraps the RongIMClient static API. It initialises the client once
 * and connects with an IM token. After a successful connect it registers NDReceiveMsgListener and
 * posts an NDRcConnectInfoEvent on the default EventBus. Chat-room join, quit and text send are
 * forwarded to the client instance, each guarded by a null check on it. The static flags bInit and
 * bConneted are shared by all callers and turn repeat initialisation and repeat token connects
 * into no-ops.
 */
package com.zalbezo.needs.im;

import android.content.Context;

import com.evvaNix.MeetingEvent.MeetingManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class NDIMManager {
    public static final String TAG = NDIMManager.class.getSimpleName();
    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final NDIMManager manager = new NDIMManager();
    /**
     * Set after the first init and checked by both InitRongIm overloads, so whichever runs first
     * wins and a later app key is ignored.
     */
    private static Boolean bInit = false;
    /**
     * Read and set only by the single-argument connect; the overload that takes a caller callback
     * ignores it.
     */
    private static Boolean bConneted = false;
    private String token;

    private NDIMManager() {
    }

    public static NDIMManager getInstance() {
        return manager;
    }

    public void InitRongIm(Context context) {
        if (!bInit) {
            RongIMClient.init(context);
            bInit = true;
        }
    }

    public void InitRongIm(Context context, String appKey) {
        if (!bInit) {
            // Passes the application context rather than the given one, so a short-lived context
            // is not handed to the client.
            RongIMClient.init(context.getApplicationContext(), appKey);
            bInit = true;
        }
    }

    public void disconnect() {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().disconnect();
        }
    }

    public void logout() {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().logout();
        }
    }

    /**
     * Listener setup, flags and EventBus reporting are left to the caller here; the outcome
     * reaches only the given callback.
     */
    public void ConnetToIMServer(String imToken, RongIMClient.ConnectCallback callback) {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.connect(imToken, callback);
        }
    }

    public void ConnetToIMServer(String imToken) {
        if (!bConneted) {
            RongIMClient.connect(imToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    // Message and status listeners are installed inside the success callback, so
                    // incoming messages reach NDReceiveMsgListener once a connect through this
                    // overload has succeeded.
                    bConneted = true;
                    RongIMClient.setOnReceiveMessageListener(new NDReceiveMsgListener());

                    RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                        @Override
                        public void onChanged(ConnectionStatus connectionStatus) {
                            ProcessConnectionStatus(connectionStatus);
                        }
                    });

                    // Success and TokenIncorrect events carry a null errorCode, while Error events
                    // carry the library's code.
                    EventBus.getDefault().post(new NDRcConnectInfoEvent(NDRcConnectInfo.Success));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    EventBus.getDefault().post(new NDRcConnectInfoEvent(NDRcConnectInfo.Error, errorCode));
                }

                @Override
                public void onTokenIncorrect() {
                    EventBus.getDefault().post(new NDRcConnectInfoEvent(NDRcConnectInfo.TokenIncorrect));
                }
            });
            // Marks the connection as started right after the request, before any callback runs,
            // so a second call made while still connecting is skipped.
            bConneted = true;
        }
    }

    private void ProcessConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            default:
                return;
        }
    }

    public void joinChatRoom(String chatRoomId) {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().joinChatRoom(chatRoomId, -1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    public void joinChatRoom(String chatroomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().joinChatRoom(chatroomId, defMessageCount, callback);
        }
    }

    public void quitChatRoom(String chatroomId, RongIMClient.OperationCallback callback) {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().quitChatRoom(chatroomId, callback);
        }
    }

    /**
     * The extra field carries MeetingManager's JSON user data, which NDReceiveMsgListener passes
     * back as the extra argument of ProcessRCTextMessage.
     */
    public void SendChatRoomTextMsg(String chatroomId, String textContent, RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
        if (RongIMClient.getInstance() != null) {
            TextMessage txtMsg = TextMessage.obtain(textContent);
            txtMsg.setExtra(MeetingManager.getInstance().getJsonUserData());
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatroomId, txtMsg, "", "", callback, resultCallback);
        }
    }
}
