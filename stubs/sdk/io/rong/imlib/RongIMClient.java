/*
 * Stand-in, not vendor code: RongIMClient of the RongIM chat SDK (io.rong.imlib), which is not
 * served. In process, no network. A client connects with a token "<appKey>:<userId>" (the form
 * the stand-in portal issues); any other token gets onTokenIncorrect. A message sent to a chat
 * room reaches the OnReceiveMessageListener of every other client in that room, and the sender
 * gets it back through its own callbacks (ResultCallback with the message, then SendMessageCallback
 * with its id), so its own list is not handed a second copy. A server of the app sends to a room
 * with sendChatRoomMessage. getInstance() is the app's client;
 * a test makes a second member with new RongIMClient(appKey), connectClient and listen. Every
 * callback comes on the SDK's own thread ("rong-im").
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongIMClient {
	public enum ErrorCode {
		/**
		 * The SDK's ErrorCode has many more values; this stub keeps only the four it reports.
		 */
		NOT_INITIALIZED, NOT_CONNECTED, NOT_IN_CHATROOM, PARAMETER_ERROR
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			/**
			 * Only these two states are ever reported here, while the SDK's enum also has states
			 * such as CONNECTING and NETWORK_UNAVAILABLE.
			 */
			CONNECTED, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rong-im");
		t.setDaemon(true);
		return t;
	});
	private static final Object LOCK = new Object();
	/** Chat room id to the clients in it, in join order. */
	private static final Map<String, List<RongIMClient>> CHAT_ROOMS = new HashMap<String, List<RongIMClient>>();
	private static final Map<String, List<Message>> HISTORY = new HashMap<String, List<Message>>();
	private static int lastMessageId;
	private static RongIMClient instance;

	private final String appKey;
	private String userId;
	private final Set<String> chatRooms = new HashSet<String>();
	volatile OnReceiveMessageListener receiveListener;
	volatile ConnectionStatusListener statusListener;

	public RongIMClient(String appKey) {
		this.appKey = appKey;
	}

	/** Without an app key no token can be checked: connect then reports NOT_INITIALIZED. */
	public static void init(Context context) {
		init(context, null);
	}

	/** Only the first call makes the client. */
	public static void init(Context context, String appKey) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new RongIMClient(appKey);
			}
		}
	}

	/** null before init. */
	public static RongIMClient getInstance() {
		synchronized (LOCK) {
			return instance;
		}
	}

	public static RongIMClient connect(String token, final ConnectCallback callback) {
		RongIMClient client = getInstance();
		if (client == null) {
			post(() -> callback.onError(ErrorCode.NOT_INITIALIZED));
			return null;
		}
		client.connectClient(token, callback);
		return client;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		RongIMClient client = getInstance();
		if (client != null) {
			client.receiveListener = listener;
		}
	}

	/** The receive listener of a client made with new RongIMClient(appKey) (a second member). */
	public void listen(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		RongIMClient client = getInstance();
		if (client != null) {
			client.statusListener = listener;
		}
	}

	public void connectClient(String token, final ConnectCallback callback) {
		final String connected;
		synchronized (LOCK) {
			if (appKey == null) {
				post(() -> callback.onError(ErrorCode.NOT_INITIALIZED));
				return;
			}
			String prefix = appKey + ":";
			if (token == null || !token.startsWith(prefix) || token.length() == prefix.length()) {
				post(() -> callback.onTokenIncorrect());
				return;
			}
			connected = token.substring(prefix.length());
			if (userId != null && !userId.equals(connected)) {
				leaveAll();
			}
			userId = connected;
		}
		fireStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		post(() -> callback.onSuccess(connected));
	}

	public void disconnect() {
		synchronized (LOCK) {
			if (userId == null) {
				return;
			}
			leaveAll();
			userId = null;
		}
		fireStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	public void logout() {
		// Same as disconnect in this stub; in the SDK, logout also stops push notifications, which
		// disconnect leaves on.
		disconnect();
	}

	/** With defMessageCount above 0, that many of the room's latest messages are delivered after joining. */
	public void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback callback) {
		final List<Message> replay = new ArrayList<Message>();
		synchronized (LOCK) {
			if (userId == null) {
				post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
				return;
			}
			if (chatRoomId == null || chatRoomId.length() == 0) {
				post(() -> callback.onError(ErrorCode.PARAMETER_ERROR));
				return;
			}
			List<RongIMClient> clients = CHAT_ROOMS.get(chatRoomId);
			if (clients == null) {
				clients = new ArrayList<RongIMClient>();
				CHAT_ROOMS.put(chatRoomId, clients);
			}
			if (!clients.contains(this)) {
				clients.add(this);
			}
			chatRooms.add(chatRoomId);
			List<Message> history = HISTORY.get(chatRoomId);
			// Only a positive count replays history here, unlike the SDK, where 0 asks for a
			// default number of messages and -1 for none.
			if (history != null && defMessageCount > 0) {
				replay.addAll(history.subList(Math.max(0, history.size() - defMessageCount), history.size()));
			}
		}
		post(() -> {
			callback.onSuccess();
			OnReceiveMessageListener l = receiveListener;
			for (int i = 0; i < replay.size() && l != null; i++) {
				l.onReceived(replay.get(i), replay.size() - 1 - i);
			}
		});
	}

	public void quitChatRoom(String chatRoomId, final OperationCallback callback) {
		synchronized (LOCK) {
			if (chatRoomId == null || !chatRooms.remove(chatRoomId)) {
				post(() -> callback.onError(ErrorCode.NOT_IN_CHATROOM));
				return;
			}
			CHAT_ROOMS.get(chatRoomId).remove(this);
		}
		post(() -> callback.onSuccess());
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback,
			final ResultCallback<Message> resultCallback) {
		if (type == null || targetId == null || content == null) {
			post(() -> resultCallback.onError(ErrorCode.PARAMETER_ERROR));
			return;
		}
		synchronized (LOCK) {
			final Integer messageId = ++lastMessageId;
			final Message message = new Message(userId, content);
			post(() -> resultCallback.onSuccess(message));
			if (userId == null) {
				post(() -> callback.onError(messageId, ErrorCode.NOT_CONNECTED));
				return;
			}
			if (!chatRooms.contains(targetId)) {
				post(() -> callback.onError(messageId, ErrorCode.NOT_IN_CHATROOM));
				return;
			}
			List<Message> history = HISTORY.get(targetId);
			if (history == null) {
				history = new ArrayList<Message>();
				HISTORY.put(targetId, history);
			}
			history.add(message);
			deliver(CHAT_ROOMS.get(targetId), message, this);
			post(() -> callback.onSuccess(messageId));
		}
	}

	/** A message from a server of the app (appKey) to every client in the chat room. */
	public static void sendChatRoomMessage(String appKey, String chatRoomId, MessageContent content) {
		synchronized (LOCK) {
			List<RongIMClient> clients = CHAT_ROOMS.get(chatRoomId);
			if (clients == null) {
				return;
			}
			deliver(clients, new Message(appKey, content), null);
		}
	}

	/** To the receive listener of each client but the sender. */
	private static void deliver(List<RongIMClient> clients, final Message message, RongIMClient sender) {
		for (final RongIMClient client : clients) {
			if (client != sender) {
				post(() -> {
					OnReceiveMessageListener l = client.receiveListener;
					if (l != null) {
						l.onReceived(message, 0);
					}
				});
			}
		}
	}

	private void leaveAll() {
		for (String id : chatRooms) {
			CHAT_ROOMS.get(id).remove(this);
		}
		chatRooms.clear();
	}

	private void fireStatus(final ConnectionStatusListener.ConnectionStatus status) {
		post(() -> {
			ConnectionStatusListener l = statusListener;
			if (l != null) {
				l.onChanged(status);
			}
		});
	}

	private static void post(Runnable r) {
		EXECUTOR.execute(r);
	}
}
