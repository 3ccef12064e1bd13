/*
 * Stand-in, not vendor code: MVideo of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * Each member has a front and a back camera (no capture). Publishing, unpublishing and data
 * changes are told to every member of the in-process room, the owner included; a member
 * subscribes to others' published devices and attaches a VideoRenderer to a subscribed device
 * (a camera or a screen) or to one of its own cameras. Results come on the SDK thread.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MVideo {
	public enum CameraType {
		front, back, unknow
	}

	public static class Camera extends VideoDevice {
		final CameraType type;

		Camera(Room owner, String id, CameraType type) {
			super(owner, id, 0, "");
			this.type = type;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}

	public interface Listener {
		void onPublishCameraNotify(Camera camera);

		void onUnpublishCameraNotify(Camera camera);

		void onSubscribeResult(int result, String fromId);

		void onUnsubscribeResult(int result, String fromId);

		void onPublishLocalResult(int result, String fromId);

		void onUnpublishLocalResult(int result, String fromId);

		void onCameraDataNotify(int level, String description, String fromId);

		void onCameraStatusNotify(Device.DeviceStatus status, String fromId);
	}

	private final Room room;
	private volatile Listener listener;
	private CameraType currentType = CameraType.front;

	MVideo(Room room) {
		this.room = room;
	}

	public static MVideo getVideo(Room room) {
		return room == null ? null : room.video;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public List<Camera> getLocalCameras() {
		synchronized (RoomState.LOCK) {
			return new ArrayList<Camera>(room.localCameras);
		}
	}

	public Camera getCamera(CameraType type) {
		synchronized (RoomState.LOCK) {
			for (Camera c : room.localCameras) {
				if (c.type == type) {
					return c;
				}
			}
			return null;
		}
	}

	/** One of this member's cameras or a camera published in the room. */
	public Camera getCamera(String id) {
		VideoDevice d = find(id);
		return d instanceof Camera ? (Camera) d : null;
	}

	public CameraType getCurrentCameraType() {
		synchronized (RoomState.LOCK) {
			return currentType;
		}
	}

	public boolean isCameraPublished(CameraType type) {
		Camera c = getCamera(type);
		return c != null && c.status == Device.DeviceStatus.published;
	}

	public boolean isCameraPublished(String id) {
		synchronized (RoomState.LOCK) {
			return room.state.findPublished(id) instanceof Camera;
		}
	}

	/** The owner's user id of a camera or screen, null for an unknown device. */
	public String getOwnerId(String deviceId) {
		VideoDevice d = find(deviceId);
		return d == null ? null : d.ownerId;
	}

	public String getOwnerName(String deviceId) {
		VideoDevice d = find(deviceId);
		return d == null ? null : d.ownerName;
	}

	public boolean isSelfDevice(String deviceId) {
		VideoDevice d = find(deviceId);
		return d != null && d.owner == room;
	}

	public boolean isSelfUser(String userId) {
		return room.isSelfUser(userId);
	}

	public int publishLocalCamera(CameraType type) {
		return publishLocalCamera(getCamera(type));
	}

	public int publishLocalCamera(Camera camera) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			if (camera == null || !room.localCameras.contains(camera)) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			if (camera.status == Device.DeviceStatus.published) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			currentType = camera.type;
			fireLocalResult(true, camera.getId());
			room.state.publish(camera);
		}
		return 0;
	}

	public int unpublishLocalCamera() {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			Camera camera = ownPublished();
			if (camera == null) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			fireLocalResult(false, camera.getId());
			room.state.unpublish(camera, true);
		}
		return 0;
	}

	/**
	 * A published camera is replaced in the room by the one switched to: the others hear of the
	 * unpublish and the publish, the owner only of the publish.
	 */
	public int switchToLocalCamera(CameraType type) {
		synchronized (RoomState.LOCK) {
			Camera target = getCamera(type);
			if (target == null) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			if (type == currentType) {
				return 0;
			}
			currentType = type;
			Camera camera = ownPublished();
			if (camera != null && room.joined) {
				fireLocalResult(false, camera.getId());
				room.state.unpublish(camera, false);
				fireLocalResult(true, target.getId());
				room.state.publish(target);
			}
		}
		return 0;
	}

	public int updateCameraData(String deviceId, int level, String description) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			VideoDevice d = room.state.findPublished(deviceId);
			if (!(d instanceof Camera)) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			d.level = level;
			d.description = description == null ? "" : description;
			for (Room m : room.state.members) {
				m.video.fireCameraData(level, d.description, d.getId());
			}
		}
		return 0;
	}

	public boolean isCameraSubscribed(String deviceId) {
		synchronized (RoomState.LOCK) {
			return deviceId != null && room.subscribed.contains(deviceId.toLowerCase())
					&& room.state.findPublished(deviceId) instanceof Camera;
		}
	}

	/** Every camera published in the room, this member's own included. */
	public List<Camera> getPublishedCameras() {
		return room.published(Camera.class, false);
	}

	public List<Camera> getSubscribedCameras() {
		return room.published(Camera.class, true);
	}

	public int subscribe(String deviceId) {
		return room.subscribe(deviceId, Camera.class);
	}

	public int unsubscribe(String deviceId) {
		return room.unsubscribe(deviceId, Camera.class);
	}

	/** For one of this member's cameras, or for a camera or screen it has subscribed to. */
	public int attachRender(String deviceId, VideoRenderer render) {
		if (deviceId == null || render == null) {
			return AVDEngine.ERR_INVALID_ARGUMENT;
		}
		synchronized (RoomState.LOCK) {
			VideoDevice d = null;
			for (Camera c : room.localCameras) {
				if (c.getId().equalsIgnoreCase(deviceId)) {
					d = c;
				}
			}
			if (d == null && room.subscribed.contains(deviceId.toLowerCase())) {
				d = room.state.findPublished(deviceId);
			}
			if (d == null) {
				return AVDEngine.ERR_NOT_FOUND;
			}
			room.attach(render, d.getId());
		}
		return 0;
	}

	public int detachRender(VideoRenderer render) {
		if (render == null) {
			return AVDEngine.ERR_INVALID_ARGUMENT;
		}
		synchronized (RoomState.LOCK) {
			return room.detach(render) ? 0 : AVDEngine.ERR_NOT_FOUND;
		}
	}

	public int detachRender(String deviceId) {
		if (deviceId == null) {
			return AVDEngine.ERR_INVALID_ARGUMENT;
		}
		synchronized (RoomState.LOCK) {
			boolean any = false;
			for (VideoRenderer r : new ArrayList<VideoRenderer>(room.renderers)) {
				if (deviceId.equalsIgnoreCase(r.deviceId)) {
					any |= room.detach(r);
				}
			}
			return any ? 0 : AVDEngine.ERR_NOT_FOUND;
		}
	}

	private VideoDevice find(String deviceId) {
		if (deviceId == null) {
			return null;
		}
		synchronized (RoomState.LOCK) {
			for (Camera c : room.localCameras) {
				if (c.getId().equalsIgnoreCase(deviceId)) {
					return c;
				}
			}
			return room.state.findPublished(deviceId);
		}
	}

	private Camera ownPublished() {
		for (Camera c : room.localCameras) {
			if (c.status == Device.DeviceStatus.published) {
				return c;
			}
		}
		return null;
	}

	void firePublish(final Camera camera) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onPublishCameraNotify(camera);
			}
		});
	}

	void fireUnpublish(final Camera camera) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onUnpublishCameraNotify(camera);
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

	private void fireLocalResult(final boolean published, final String deviceId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				if (published) {
					l.onPublishLocalResult(0, deviceId);
				} else {
					l.onUnpublishLocalResult(0, deviceId);
				}
			}
		});
	}

	private void fireCameraData(final int level, final String description, final String deviceId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onCameraDataNotify(level, description, deviceId);
			}
		});
	}
}
