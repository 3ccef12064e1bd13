/*
 * Stand-in, not vendor code: MScreen of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * Screens shared in the in-process room: a member subscribes to another's screen and attaches a
 * renderer to it through MVideo.attachRender. The app never shares a screen itself; a desktop
 * member (a test's teacher) shares one with publishScreen. Results come on the SDK thread.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MScreen {
	public static class ScreenWindow extends VideoDevice {
		ScreenWindow(Room owner, String id, int level, String description) {
			super(owner, id, level, description);
		}
	}

	public interface Listener {
		void onPublishScreenNotify(ScreenWindow screen);

		void onUnpublishScreenNotify(ScreenWindow screen);

		void onScreenDataNotify(int level, String data, String fromId);

		void onScreenStatusNotify(Device.DeviceStatus status, String fromId);

		void onSubscribeResult(int result, String fromId);

		void onUnsubscribeResult(int result, String fromId);
	}

	private final Room room;
	private volatile Listener listener;
	private int screenCount;

	MScreen(Room room) {
		this.room = room;
	}

	public static MScreen getScreen(Room room) {
		return room == null ? null : room.screen;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public List<ScreenWindow> getPublishedScreens() {
		List<ScreenWindow> list = new ArrayList<ScreenWindow>();
		synchronized (RoomState.LOCK) {
			for (VideoDevice d : room.state.published) {
				if (d instanceof ScreenWindow) {
					list.add((ScreenWindow) d);
				}
			}
		}
		return list;
	}

	public List<ScreenWindow> getSubscribedScreens() {
		List<ScreenWindow> list = new ArrayList<ScreenWindow>();
		synchronized (RoomState.LOCK) {
			for (VideoDevice d : room.state.published) {
				if (d instanceof ScreenWindow && room.subscribed.contains(d.getId().toLowerCase())) {
					list.add((ScreenWindow) d);
				}
			}
		}
		return list;
	}

	public int subscribe(String deviceId) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			VideoDevice d = room.state.findPublished(deviceId);
			if (!(d instanceof ScreenWindow)) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			if (d.owner == room || !room.subscribed.add(d.getId().toLowerCase())) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			fireSubscribe(true, d.getId());
		}
		return 0;
	}

	public int unsubscribe(String deviceId) {
		synchronized (RoomState.LOCK) {
			VideoDevice d = room.state.findPublished(deviceId);
			if (!(d instanceof ScreenWindow) || !room.subscribed.contains(d.getId().toLowerCase())) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			room.dropDevice(d.getId());
			fireSubscribe(false, d.getId());
		}
		return 0;
	}

	/** Shares a screen of this member (a desktop client's part); null when not in the room. */
	public ScreenWindow publishScreen(int level, String description) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return null;
			}
			screenCount++;
			ScreenWindow screen = new ScreenWindow(room, room.self.getUserId() + "_screen" + screenCount, level,
					description);
			room.state.publish(screen);
			return screen;
		}
	}

	public int unpublishScreen(String deviceId) {
		synchronized (RoomState.LOCK) {
			VideoDevice d = room.state.findPublished(deviceId);
			if (!(d instanceof ScreenWindow) || d.owner != room) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			room.state.unpublish(d, true);
		}
		return 0;
	}

	void firePublish(final ScreenWindow screen) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onPublishScreenNotify(screen);
			}
		});
	}

	void fireUnpublish(final ScreenWindow screen) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUnpublishScreenNotify(screen);
			}
		});
	}

	private void fireSubscribe(final boolean subscribed, final String deviceId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				if (subscribed) {
					l.onSubscribeResult(0, deviceId);
				} else {
					l.onUnsubscribeResult(0, deviceId);
				}
			}
		});
	}
}
