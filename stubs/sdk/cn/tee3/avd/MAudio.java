/*
 * Stand-in, not vendor code: MAudio of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * Keeps each member's microphone state in the in-process room (no capture, no playback); the
 * opener gets its result and the other members a status notice, on the SDK thread.
 */
package cn.tee3.avd;

public class MAudio {
	public interface Listener {
		void onOpenMicrophoneResult(int result);

		void onCloseMicrophoneResult(int result);

		void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromId);
	}

	private final Room room;
	private volatile Listener listener;
	volatile Device.DeviceStatus micStatus = Device.DeviceStatus.none;
	private volatile boolean micMuted;
	private volatile boolean speakerMuted;

	MAudio(Room room) {
		this.room = room;
	}

	public static MAudio getAudio(Room room) {
		return room == null ? null : room.audio;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public Device.DeviceStatus getMicrophoneStatus() {
		return micStatus;
	}

	public Device.DeviceStatus getRemoteMicrophoneStatus(String userId) {
		synchronized (RoomState.LOCK) {
			Room m = room.state.member(userId);
			return m == null ? Device.DeviceStatus.none : m.audio.micStatus;
		}
	}

	public boolean isSelfUser(String userId) {
		return room.isSelfUser(userId);
	}

	public int openMicrophone() {
		return setMicrophone(Device.DeviceStatus.published);
	}

	public int closeMicrophone() {
		return setMicrophone(Device.DeviceStatus.none);
	}

	public int muteMicrophone() {
		micMuted = true;
		return 0;
	}

	public int unmuteMicrophone() {
		micMuted = false;
		return 0;
	}

	public boolean ismuteMicrophone() {
		return micMuted;
	}

	public int muteSpeaker() {
		speakerMuted = true;
		return 0;
	}

	public int unmuteSpeaker() {
		speakerMuted = false;
		return 0;
	}

	public boolean ismuteSpeaker() {
		return speakerMuted;
	}

	private int setMicrophone(final Device.DeviceStatus status) {
		synchronized (RoomState.LOCK) {
			if (!room.joined) {
				return AVDEngine.ERR_NOT_JOINED;
			}
			if (micStatus == status) {
				return AVDEngine.ERR_INVALID_STATE;
			}
			micStatus = status;
			room.self.audioOn = status == Device.DeviceStatus.published;
			AvdThread.post(() -> {
				Listener l = listener;
				if (l != null) {
					if (status == Device.DeviceStatus.published) {
						l.onOpenMicrophoneResult(0);
					} else {
						l.onCloseMicrophoneResult(0);
					}
				}
			});
			for (Room m : room.state.members) {
				if (m != room) {
					m.audio.fireStatus(status, room.self.getUserId());
					m.userManager.fireUserUpdate(room.self);
				}
			}
		}
		return 0;
	}

	private void fireStatus(final Device.DeviceStatus status, final String fromId) {
		AvdThread.post(() -> {
			Listener l = listener;
			if (l != null) {
				l.onMicrophoneStatusNotify(status, fromId);
			}
		});
	}
}
