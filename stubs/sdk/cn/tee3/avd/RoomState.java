/*
 * Stand-in, not vendor code: the media server's side of one room for the in-process stand-in of
 * the 3tee AVD SDK (cn.tee3.avd). It holds who joined (one Room handle per member, in join
 * order), the room's app data, every published camera and screen with its owner, and the public
 * chat history. Changes are made under LOCK on the caller's thread; listeners hear of them on the
 * SDK thread (AvdThread).
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RoomState {
	static final Object LOCK = new Object();
	private static final Map<String, RoomState> ROOMS = new HashMap<String, RoomState>();

	final List<Room> members = new ArrayList<Room>();
	final Map<String, String> appData = new HashMap<String, String>();
	final List<VideoDevice> published = new ArrayList<VideoDevice>();
	final List<MChat.Message> publicHistory = new ArrayList<MChat.Message>();

	static RoomState of(String roomId) {
		synchronized (LOCK) {
			RoomState state = ROOMS.get(roomId);
			if (state == null) {
				state = new RoomState();
				ROOMS.put(roomId, state);
			}
			return state;
		}
	}

	Room member(String userId) {
		for (Room r : members) {
			if (r.self.getUserId().equals(userId)) {
				return r;
			}
		}
		return null;
	}

	VideoDevice findPublished(String deviceId) {
		for (VideoDevice d : published) {
			if (d.getId().equalsIgnoreCase(deviceId)) {
				return d;
			}
		}
		return null;
	}

	/** A second join of the same user id pushes the older handle out of the room. */
	void addMember(Room r) {
		Room old = member(r.self.getUserId());
		if (old != null) {
			removeMember(old);
			old.fireLeaveIndication(AVDEngine.REASON_RELOGIN, r.self.getUserId());
		}
		r.makeLocalCameras();
		r.joined = true;
		members.add(r);
		r.fireJoined();
		for (Room m : members) {
			if (m != r) {
				m.userManager.fireUserJoin(r.self);
			}
		}
	}

	/** The member's devices are unpublished for the others, its subscriptions and renderers dropped. */
	void removeMember(Room r) {
		for (VideoDevice d : new ArrayList<VideoDevice>(published)) {
			if (d.owner == r) {
				unpublish(d, false);
			}
		}
		r.dropAll();
		r.audio.micStatus = Device.DeviceStatus.none;
		r.self.audioOn = false;
		members.remove(r);
		r.joined = false;
		for (Room m : members) {
			m.userManager.fireUserLeave(r.self);
		}
	}

	void publish(VideoDevice d) {
		published.add(d);
		d.status = Device.DeviceStatus.published;
		for (Room m : members) {
			if (d instanceof MVideo.Camera) {
				m.video.firePublish((MVideo.Camera) d);
			} else {
				m.screen.firePublish((MScreen.ScreenWindow) d);
			}
		}
	}

	void unpublish(VideoDevice d, boolean tellOwner) {
		published.remove(d);
		d.status = Device.DeviceStatus.none;
		for (Room m : members) {
			m.dropDevice(d.getId());
		}
		for (Room m : members) {
			if (m == d.owner && !tellOwner) {
				continue;
			}
			if (d instanceof MVideo.Camera) {
				m.video.fireUnpublish((MVideo.Camera) d);
			} else {
				m.screen.fireUnpublish((MScreen.ScreenWindow) d);
			}
		}
	}
}
