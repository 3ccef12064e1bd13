/*
 * Part of the stand-in server (see StandInServer): live lessons and their chat. The portal side
 * of a live lesson: who teaches it (seed "liveHosts"), the chat identity and token of a user for
 * a lesson, who is online in each lesson, and the room messages (hands up) the app sends. Who comes
 * online or goes offline is told to the lesson's chat room. The chat service checks the token
 * "<appKey>:<userId>" this portal issues. The room server's address and a user's token for it
 * go out with the user at sign-in (User.bean).
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveApi {

	/** The chat service's key for this portal. */
	public static final String IM_APP_KEY = "needs-im";

	static State state;
	/** lesson id → ids of the users online in its chat room, in the order they came. */
	static final Map<String, Set<String>> online = new HashMap<String, Set<String>>();
	/** Every ims/user/send/message, as received (uid and token left out). */
	public static final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void register(StandInServer s) {
		state = s.state;

		s.api("courses/teachers/host", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				JsonObject lesson = liveLesson(c.param("lessonId"));
				if (lesson == null || !lesson.get("courseId").getAsString().equals(c.param("courseId"))) {
					return StandInServer.error("直播课不存在");
				}
				List<Map<String, String>> teachers = new ArrayList<Map<String, String>>();
				for (JsonObject h : hosts(c.param("courseId"))) {
					Map<String, String> t = new LinkedHashMap<String, String>();
					t.put("role", h.get("role").getAsString());
					t.put("userId", h.get("userId").getAsString());
					t.put("userName", h.get("userName").getAsString());
					t.put("im_userId", h.get("userId").getAsString());
					t.put("avatarUrl", h.get("avatarUrl").getAsString());
					teachers.add(t);
				}
				List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
				for (String uid : online(c.param("lessonId"))) {
					JsonObject h = host(c.param("courseId"), uid);
					User u = state.userById(uid);
					Map<String, String> r = new LinkedHashMap<String, String>();
					r.put("im_userId", uid);
					r.put("userName", u == null ? "" : u.nickname);
					r.put("level", h == null ? "0" : "64");
					r.put("role", h == null ? "student" : h.get("role").getAsString());
					rooms.add(r);
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("teachers", teachers);
				m.put("rooms", rooms);
				return m;
			}
		});

		s.api("user_im_info", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = state.userById(c.param("im_userId"));
				if (u == null) {
					return StandInServer.error("用户不存在");
				}
				Map<String, String> m = new LinkedHashMap<String, String>();
				// "0…" marks a user in the lesson from the phone app, which reports itself online.
				m.put("im_userAgent", c.has("lessonId") && online(c.param("lessonId")).contains(u.id) ? "0-android" : "1-web");
				m.put("im_userName", u.nickname);
				m.put("im_avatarUrl", u.avatar);
				return m;
			}
		});

		s.api("ims/user/get/token", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (liveLesson(c.param("lessonId")) == null) {
					return StandInServer.error("直播课不存在");
				}
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("im_userId", u.id);
				m.put("im_token", imToken(u));
				m.put("im_appKey", IM_APP_KEY);
				m.put("im_roomId", chatRoom(c.param("lessonId")));
				m.put("im_userName", u.nickname);
				m.put("im_portraitUri", u.avatar);
				return m;
			}
		});

		s.api("ims/user/online", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (liveLesson(c.param("lessonId")) == null) {
					return StandInServer.error("直播课不存在");
				}
				online(c.param("lessonId")).add(u.id);
				userChanged(c.param("lessonId"), u);
				return StandInServer.success();
			}
		});

		s.api("ims/user/offline", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (online(c.param("lessonId")).remove(u.id)) {
					userChanged(c.param("lessonId"), u);
				}
				return StandInServer.success();
			}
		});

		s.api("ims/user/send/message", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (liveLesson(c.param("lessonId")) == null) {
					return StandInServer.error("直播课不存在");
				}
				Map<String, String> m = new LinkedHashMap<String, String>(c.params());
				m.remove("token");
				m.put("uid", u.id);
				messages.add(m);
				return StandInServer.success();
			}
		});
	}

	/** The lesson, with its courseId, when it is a live lesson. */
	static JsonObject liveLesson(String lessonId) {
		JsonObject lesson = CourseApi.lesson(lessonId);
		return lesson != null && "live".equals(lesson.get("type").getAsString()) ? lesson : null;
	}

	static List<JsonObject> hosts(String courseId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.array("liveHosts")) {
			if (e.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	static JsonObject host(String courseId, String userId) {
		for (JsonObject h : hosts(courseId)) {
			if (h.get("userId").getAsString().equals(userId)) {
				return h;
			}
		}
		return null;
	}

	/** Users online in the lesson's chat room. */
	public static synchronized Set<String> online(String lessonId) {
		if (!online.containsKey(lessonId)) {
			online.put(lessonId, new LinkedHashSet<String>());
		}
		return online.get(lessonId);
	}

	/**
	 * Tells the lesson's chat room, as the chat service's command "onUserChanged", how many are
	 * online now and who came or went.
	 */
	static void userChanged(String lessonId, User u) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("count", online(lessonId).size());
		body.put("user", Collections.singletonMap("user_name", u.nickname));
		RongIMClient.sendChatRoomMessage(IM_APP_KEY, chatRoom(lessonId), CommandNotificationMessage.obtain("onUserChanged",
				new Gson().toJson(Collections.singletonMap("body", body))));
	}

	/** The chat room of a live lesson. */
	public static String chatRoom(String lessonId) {
		return "live-" + lessonId;
	}

	/** The user's token for the chat service. */
	public static String imToken(User u) {
		return IM_APP_KEY + ":" + u.id;
	}

	/** The live room server (host:port) the app is told at sign-in. */
	static String roomServer() {
		return StandInServer.get().address();
	}

	/** The user's token for the live room server. */
	static String roomToken(User u) {
		return "room-" + u.id;
	}
}
