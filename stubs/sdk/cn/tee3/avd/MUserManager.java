/*
 * Stand-in, not vendor code: MUserManager of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. Answers from the in-process room's member list; the other members hear of joins,
 * leaves and changes on the SDK thread.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MUserManager {
	public interface Listener {
		void onUserJoinNotify(User user);

		void onUserLeaveNotify(User user);

		void onUserUpdateNotify(User user);

		void onUserDataNotify(String data, String fromId);

		void onUserStatusNotify(int status, String fromId);
	}

	private final Room room;
	private volatile Listener listener;

	MUserManager(Room room) {
		this.room = room;
	}

	public static MUserManager getUserManager(Room room) {
		return room == null ? null : room.userManager;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public User getSelfUser() {
		synchronized (RoomState.LOCK) {
			return room.self;
		}
	}

	/** The member who has been in the room longest. */
	public User getHost() {
		synchronized (RoomState.LOCK) {
			List<Room> members = room.state.members;
			return members.isEmpty() ? null : members.get(0).self;
		}
	}

	public User getUser(String userId) {
		synchronized (RoomState.LOCK) {
			Room m = room.state.member(userId);
			return m == null ? null : m.self;
		}
	}

	/** The other members in join order, this one not included. */
	public List<User> getParticipants(int begin, int count) {
		List<User> list = new ArrayList<User>();
		synchronized (RoomState.LOCK) {
			int index = 0;
			for (Room m : room.state.members) {
				if (m == room) {
					continue;
				}
				if (index >= begin && list.size() < count) {
					list.add(m.self);
				}
				index++;
			}
		}
		return list;
	}

	public int updateSelfUserStatus(int status) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			for (Room m : room.state.members) {
				if (m != room) {
					m.userManager.fireUserStatus(status, room.self.getUserId());
				}
			}
		}
		return 0;
	}

	public int updateSelfUserData(String data) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			for (Room m : room.state.members) {
				if (m != room) {
					m.userManager.fireUserData(data, room.self.getUserId());
				}
			}
		}
		return 0;
	}

	void fireUserJoin(final User user) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUserJoinNotify(user);
			}
		});
	}

	void fireUserLeave(final User user) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUserLeaveNotify(user);
			}
		});
	}

	void fireUserUpdate(final User user) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUserUpdateNotify(user);
			}
		});
	}

	private void fireUserData(final String data, final String fromId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUserDataNotify(data, fromId);
			}
		});
	}

	private void fireUserStatus(final int status, final String fromId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUserStatusNotify(status, fromId);
			}
		});
	}
}
