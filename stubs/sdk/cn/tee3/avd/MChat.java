/*
 * Stand-in, not vendor code: MChat of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * A public message goes to every member of the in-process room, the sender included, and into
 * the room's history; a private one goes to the one member named. Delivered on the SDK thread.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MChat {
	public static class Message {
		private final String fromId;
		private final String fromName;
		private final String message;

		Message(String fromId, String fromName, String message) {
			this.fromId = fromId;
			this.fromName = fromName;
			this.message = message;
		}

		public String getFromName() {
			return fromName;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return "Message{from=" + fromId + "/" + fromName + ", message=" + message + "}";
		}
	}

	public interface Listener {
		void onPublicMessage(Message message);

		void onPrivateMessage(Message message);
	}

	private final Room room;
	private volatile Listener listener;

	MChat(Room room) {
		this.room = room;
	}

	public static MChat getChat(Room room) {
		return room == null ? null : room.chat;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public int sendPublicMessage(String message) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			Message m = new Message(room.self.getUserId(), room.self.getUserName(), message);
			room.state.publicHistory.add(m);
			for (Room member : room.state.members) {
				member.chat.fire(m, true);
			}
		}
		return 0;
	}

	public int sendPrivateMessage(String message, String toId) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			Room to = room.state.member(toId);
			if (to == null) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			to.chat.fire(new Message(room.self.getUserId(), room.self.getUserName(), message), false);
		}
		return 0;
	}

	/** Oldest first, or newest first when desc; size messages from index on. */
	public List<Message> getPublicHistoryMessage(boolean desc, int index, int size) {
		List<Message> all;
		synchronized (RoomState.LOCK) {
			all = new ArrayList<Message>(room.state.publicHistory);
		}
		if (desc) {
			Collections.reverse(all);
		}
		int from = Math.max(0, Math.min(index, all.size()));
		int to = Math.max(from, Math.min(all.size(), from + size));
		return new ArrayList<Message>(all.subList(from, to));
	}

	private void fire(final Message m, final boolean isPublic) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				if (isPublic) {
					l.onPublicMessage(m);
				} else {
					l.onPrivateMessage(m);
				}
			}
		});
	}
}
