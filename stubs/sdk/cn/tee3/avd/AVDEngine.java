/*
 * Stand-in, not vendor code: AVDEngine of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. In-process only: no network, no native code. init takes whatever server and token it
 * is given and reports onInitResult(0) on the SDK thread; rooms can be joined while it is inited.
 */
package cn.tee3.avd;

import android.content.Context;

import java.util.List;

public class AVDEngine {
	static final int ERR_NOT_INITIALIZED = 1001;
	static final int ERR_ALREADY_INITIALIZED = 1002;
	static final int ERR_INVALID_ARGUMENT = 1003;
	static final int ERR_NOT_JOINED = 1004;
	static final int ERR_ALREADY_JOINED = 1005;
	static final int ERR_NOT_FOUND = 1006;
	static final int ERR_INVALID_STATE = 1007;
	/** Leave reason: the same user joined the room again elsewhere. */
	static final int REASON_RELOGIN = 1008;

	public enum Option {
		eo_camera_mode_frontback, eo_camera_capability_default
	}

	public interface Listener {
		void onInitResult(int result);

		void onUninitResult(int reason);

		void onGetRoomResult(int result, RoomInfo roomInfo);

		void onFindRoomsResult(int result, List<RoomInfo> roomInfos);

		void onScheduleRoomResult(int result, String roomId);

		void onCancelRoomResult(int result, String roomId);
	}

	private static final AVDEngine INSTANCE = new AVDEngine();

	private boolean initialized;
	private Listener listener;

	private AVDEngine() {
	}

	public static AVDEngine instance() {
		return INSTANCE;
	}

	/** The stand-in writes no log. */
	public int setLogParams(String params, String file) {
		return 0;
	}

	public int init(Context context, Listener l, String serverUrl, String token) {
		if (context == null || l == null) {
			return ERR_INVALID_ARGUMENT;
		}
		synchronized (RoomState.LOCK) {
			if (initialized) {
				return ERR_ALREADY_INITIALIZED;
			}
			initialized = true;
			listener = l;
		}
		AvdThread.post(() -> l.onInitResult(0));
		return 0;
	}

	/** Same as the token form; the key pair stands where the token would. */
	public int init(Context context, Listener l, String serverUrl, String accessKey, String secretKey) {
		return init(context, l, serverUrl, accessKey + ":" + secretKey);
	}

	/** The stand-in dumps nothing. */
	public int setDumpFile(String dir) {
		return 0;
	}

	public int uninit() {
		final Listener reported;
		synchronized (RoomState.LOCK) {
			if (!initialized) {
				return ERR_NOT_INITIALIZED;
			}
			initialized = false;
			reported = listener;
			listener = null;
		}
		AvdThread.post(() -> reported.onUninitResult(0));
		return 0;
	}

	/** The stand-in has no camera, so the camera options change nothing. */
	public int setOption(Option option, String value) {
		return 0;
	}

	public static String getErrorMessage(int code) {
		switch (code) {
		case 0:
			return "ok";
		case ERR_NOT_INITIALIZED:
			return "engine not initialized";
		case ERR_ALREADY_INITIALIZED:
			return "engine already initialized";
		case ERR_INVALID_ARGUMENT:
			return "invalid argument";
		case ERR_NOT_JOINED:
			return "not in the room";
		case ERR_ALREADY_JOINED:
			return "already in the room";
		case ERR_NOT_FOUND:
			return "no such user or device";
		case ERR_INVALID_STATE:
			return "not allowed in the current state";
		case REASON_RELOGIN:
			return "the same user joined the room elsewhere";
		default:
			return "unknown error " + code;
		}
	}

	boolean isInitialized() {
		synchronized (RoomState.LOCK) {
			return initialized;
		}
	}
}
