/*
 * Stand-in, not vendor code: User of the 3tee AVD room SDK (cn.tee3.avd), which is not served.
 * A room member: id, name, and whether its microphone is open (kept by the in-process room).
 */
package cn.tee3.avd;

public class User {
	public static class UserStatus {
		private final boolean audioOn;

		UserStatus(boolean audioOn) {
			this.audioOn = audioOn;
		}

		public boolean isAudioOn() {
			return audioOn;
		}
	}

	private final String userId;
	private final String userName;
	volatile boolean audioOn;

	/** The room passes the data to no one, so it is not kept. */
	public User(String userId, String userName, String userData) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public UserStatus getStatus() {
		return new UserStatus(audioOn);
	}

	@Override
	public String toString() {
		return "User{userId=" + userId + ", userName=" + userName + ", audioOn=" + audioOn + "}";
	}
}
