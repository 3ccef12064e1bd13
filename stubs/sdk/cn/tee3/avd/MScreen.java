/*
 * Stand-in, not vendor code: MScreen of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * Screens shared in the in-process room: a member subscribes to another's screen and attaches a
 * renderer to it through MVideo.attachRender. The app never shares a screen itself; a desktop
 * member (a test's teacher) shares one with publishScreen. Results come on the SDK thread.
 */
package cn.tee3.avd;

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
		return room.published(ScreenWindow.class, false);
	}

	public List<ScreenWindow> getSubscribedScreens() {
		return room.published(ScreenWindow.class, true);
	}

	public int subscribe(String deviceId) {
		return room.subscribe(deviceId, ScreenWindow.class);
	}

	public int unsubscribe(String deviceId) {
		return room.unsubscribe(deviceId, ScreenWindow.class);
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

	void fireSubscribe(final boolean subscribed, final String deviceId) {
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
