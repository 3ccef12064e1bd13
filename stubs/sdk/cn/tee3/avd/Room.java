/*
 * Stand-in, not vendor code: Room of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * In-process: each obtain() gives one member's handle on the room of that id, so a second member
 * (a test's teacher, say) joins the same room through its own obtain/join. The room knows who
 * joined and what each published; listeners are called on the SDK thread. Any password is taken.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Room {
	public interface JoinResultListener {
		void onJoinResult(int result);
	}

	public interface Listener {
		void onJoinResult(int result);

		void onLeaveIndication(int reason, String fromId);

		void onRoomStatusNotify(RoomInfo.RoomStatus status);

		void onAppDataNotify(String key, String value);

		void onConnectionStatus(ConnectionStatus status);

		void onPublicData(byte[] data, int len, String fromId);

		void onPrivateData(byte[] data, int len, String fromId);
	}

	public enum ConnectionStatus {
		connecting, connected, disconnected
	}

	final RoomState state;
	final MUserManager userManager = new MUserManager(this);
	final MChat chat = new MChat(this);
	final MVideo video = new MVideo(this);
	final MScreen screen = new MScreen(this);
	final MAudio audio = new MAudio(this);

	private volatile Listener listener;
	private JoinResultListener joinResultListener;
	User self;
	boolean joined;
	final List<MVideo.Camera> localCameras = new ArrayList<MVideo.Camera>();
	final Set<String> subscribed = new HashSet<String>();
	final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

	private Room(String roomId) {
		this.state = RoomState.of(roomId);
	}

	public static Room obtain(String roomId) {
		if (roomId == null || roomId.length() == 0) {
			return null;
		}
		return new Room(roomId);
	}

	/** Leaves the room if still in it and forgets the listener. */
	public static void destoryRoom(Room room) {
		if (room == null) {
			return;
		}
		synchronized (RoomState.LOCK) {
			if (room.joined) {
				room.state.removeMember(room);
			}
			room.listener = null;
		}
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public int join(User user, String password, JoinResultListener l) {
		if (user == null || user.getUserId() == null || user.getUserId().length() == 0) {
			return AVDEngine.ERR_INVALID_ARGUMENT;
		}
		if (!AVDEngine.instance().isInitialized()) {
			return AVDEngine.ERR_NOT_INITIALIZED;
		}
		synchronized (RoomState.LOCK) {
			if (joined) {
				return AVDEngine.ERR_ALREADY_JOINED;
			}
			self = user;
			joinResultListener = l;
			state.addMember(this);
		}
		return 0;
	}

	public int leave(int reason) {
		synchronized (RoomState.LOCK) {
			if (!joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			state.removeMember(this);
		}
		return 0;
	}

	/** Every member, the writer included, hears of the change. */
	public int updateAppData(String key, String value) {
		if (key == null) {
			return AVDEngine.ERR_INVALID_ARGUMENT;
		}
		synchronized (RoomState.LOCK) {
			if (!joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			state.appData.put(key, value);
			for (Room m : state.members) {
				m.fireAppData(key, value);
			}
		}
		return 0;
	}

	/** "" when the key was never written. */
	public String getAppData(String key) {
		synchronized (RoomState.LOCK) {
			String value = state.appData.get(key);
			return value == null ? "" : value;
		}
	}

	/** Joins again as the last user; in the room already, only reports the join again. */
	public int reJoin() {
		if (!AVDEngine.instance().isInitialized()) {
			return AVDEngine.ERR_NOT_INITIALIZED;
		}
		synchronized (RoomState.LOCK) {
			if (self == null) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			if (joined) {
				fireJoined();
			} else {
				state.addMember(this);
			}
		}
		return 0;
	}

	void makeLocalCameras() {
		if (localCameras.isEmpty()) {
			localCameras.add(new MVideo.Camera(this, self.getUserId() + "_front", MVideo.CameraType.front));
			localCameras.add(new MVideo.Camera(this, self.getUserId() + "_back", MVideo.CameraType.back));
		}
	}

	void attach(VideoRenderer r, String deviceId) {
		Room old = r.room;
		if (old != null) {
			old.renderers.remove(r);
		}
		r.room = this;
		r.deviceId = deviceId;
		renderers.add(r);
	}

	boolean detach(VideoRenderer r) {
		if (r.room != this) {
			return false;
		}
		renderers.remove(r);
		r.room = null;
		r.deviceId = null;
		return true;
	}

	/** The devices of the kind published in the room; with subscribedOnly those this member subscribed to. */
	<T extends VideoDevice> List<T> published(Class<T> kind, boolean subscribedOnly) {
		List<T> list = new ArrayList<T>();
		synchronized (RoomState.LOCK) {
			for (VideoDevice d : state.published) {
				if (kind.isInstance(d) && (!subscribedOnly || subscribed.contains(d.getId().toLowerCase()))) {
					list.add(kind.cast(d));
				}
			}
		}
		return list;
	}

	/** Subscribes to another member's published device of the kind; 0 or the error. */
	int subscribe(String deviceId, Class<? extends VideoDevice> kind) {
		synchronized (RoomState.LOCK) {
			if (!joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			VideoDevice d = state.findPublished(deviceId);
			if (!kind.isInstance(d)) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			if (d.owner == this || !subscribed.add(d.getId().toLowerCase())) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			fireSubscribe(true, d);
		}
		return 0;
	}

	int unsubscribe(String deviceId, Class<? extends VideoDevice> kind) {
		synchronized (RoomState.LOCK) {
			VideoDevice d = state.findPublished(deviceId);
			if (!kind.isInstance(d) || !subscribed.contains(d.getId().toLowerCase())) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			dropDevice(d.getId());
			fireSubscribe(false, d);
		}
		return 0;
	}

	private void fireSubscribe(boolean subscribed, VideoDevice d) {
		if (d instanceof MVideo.Camera) {
			video.fireSubscribe(subscribed, d.getId());
		} else {
			screen.fireSubscribe(subscribed, d.getId());
		}
	}

	boolean isSelfUser(String userId) {
		synchronized (RoomState.LOCK) {
			return self != null && self.getUserId().equals(userId);
		}
	}

	/** Drops this member's subscription of the device and every renderer showing it. */
	boolean dropDevice(String deviceId) {
		subscribed.remove(deviceId.toLowerCase());
		boolean any = false;
		for (VideoRenderer r : new ArrayList<VideoRenderer>(renderers)) {
			if (deviceId.equalsIgnoreCase(r.deviceId)) {
				any |= detach(r);
			}
		}
		return any;
	}

	void dropAll() {
		subscribed.clear();
		for (VideoRenderer r : new ArrayList<VideoRenderer>(renderers)) {
			detach(r);
		}
	}

	void fireJoined() {
		final JoinResultListener jl = joinResultListener;
		AvdThread.post(() -> {
			if (jl != null) {
				jl.onJoinResult(0);
			}
			Listener l = listener;
			if (l != null) {
				l.onJoinResult(0);
				l.onConnectionStatus(ConnectionStatus.connected);
			}
		});
	}

	void fireLeaveIndication(final int reason, final String fromId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onLeaveIndication(reason, fromId);
			}
		});
	}

	void fireAppData(final String key, final String value) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onAppDataNotify(key, value);
			}
		});
	}
}
