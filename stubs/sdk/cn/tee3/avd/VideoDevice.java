/*
 * Stand-in, not vendor code: VideoDevice of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. A camera or screen with the level and description the room shares for it.
 */
package cn.tee3.avd;

public class VideoDevice extends Device {
	volatile int level;
	volatile String description;

	VideoDevice(Room owner, String id, int level, String description) {
		super(owner, id);
		this.level = level;
		this.description = description;
	}

	public int getLevel() {
		return level;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + getId() + ", owner=" + ownerId + ", level=" + level
				+ ", status=" + status + "}";
	}
}
