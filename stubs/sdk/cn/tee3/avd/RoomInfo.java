/*
 * Stand-in, not vendor code: RoomInfo of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. Only the room id; the in-process stand-in schedules and finds no rooms.
 */
package cn.tee3.avd;

public class RoomInfo {
	public enum RoomStatus {
		scheduled, opened, closed
	}

	private final String roomId;

	RoomInfo(String roomId) {
		this.roomId = roomId;
	}

	@Override
	public String toString() {
		return "RoomInfo{roomId=" + roomId + "}";
	}
}
