/*
 * Stand-in, not vendor code: Device of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * A device id with the room handle that owns it.
 */
package cn.tee3.avd;

public class Device {
	public enum DeviceStatus {
		none, published
	}

	private final String id;
	final Room owner;
	final String ownerId;
	final String ownerName;
	volatile DeviceStatus status = DeviceStatus.none;

	Device(Room owner, String id) {
		this.owner = owner;
		this.id = id;
		this.ownerId = owner.self.getUserId();
		this.ownerName = owner.self.getUserName();
	}

	public String getId() {
		return id;
	}
}
