/*
 * Stand-in, not vendor code: RoomInfo of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. Only the types the listeners name; the in-process stand-in schedules, finds and reports
 * no rooms, so it makes no RoomInfo and tells no RoomStatus.
 */
package cn.tee3.avd;

public class RoomInfo {
	public enum RoomStatus {
	}
}
