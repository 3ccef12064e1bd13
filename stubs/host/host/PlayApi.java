/*
 * Part of the stand-in server (see StandInServer): lesson positions, quotas, play logs and the media files.
 *
 * Media (all generated from the seed's lessons, small, with Range support: "bytes=a-b" / "bytes=a-"
 * answer 206 with Content-Range; HEAD answers the headers only; the bytes go out through
 * DownloadApi.write, at its link rate):
 *   /media/<name>.mp4[&dtype=hd|sd]    a lesson's mediaUri (its length in seconds, its size in bytes),
 *                                      prevideoUrl or fixvideoUrl (5 s each)
 *   /media/hls/<vid>/<level>.m3u8      a lesson's hlsUrls entry: a VOD playlist of 10 s segments with
 *                                      absolute URLs /media/hls/<vid>/<level>/<vid>-<level>_<n>.ts, so that
 *                                      the first four '-' parts of a segment's name are the vid (vpid == vid)
 *   /media/hls/<vid>/<level>/<file>.ts a segment of such a playlist
 *   /media/live/<id>.m3u8              a live lesson's mediaUri: a playlist without #EXT-X-ENDLIST whose
 *                                      segments are /media/live/<id>/<id>-live-<n>.ts
 *   /vid/<vid>/<level>                 a cloud vid (a lesson's vid not starting "VID-"), levels 1..3 (header
 *                                      X-Levels: 3); an unknown vid or level is 404
 * An MP4 is ftyp + moov(mvhd with the duration) + mdat filling it to its size.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

public class PlayApi {

	/** Seconds of an intro (prevideoUrl) or insert (fixvideoUrl). */
	static final int CLIP_SECONDS = 5;
	/** Seconds of one HLS segment. */
	static final int SEGMENT_SECONDS = 10;
	/** Levels a cloud vid has. */
	static final int VID_LEVELS = 3;

	static State state;
	/** "user:lesson" → saved play position in seconds, as the app sends it. */
	public static final Map<String, String> positions = new HashMap<String, String>();
	/** "user:course" → id of the lesson last played. */
	static final Map<String, String> lastLesson = new HashMap<String, String>();
	/** "user:lesson" of the lessons played to the end. */
	public static final List<String> finished = new ArrayList<String>();
	/** Every play log, by id: the fields sent, merged over the calls that name the id. */
	public static final Map<String, Map<String, String>> logs = new HashMap<String, Map<String, String>>();

	static void register(StandInServer s) {
		state = s.state;

		s.api("my_course_lesson_position_update", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject lesson = CourseApi.lesson(c.param("lessonId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (lesson == null || !lesson.get("courseId").getAsString().equals(c.param("courseId"))) {
					return StandInServer.error("课时不存在");
				}
				String key = u.id + ":" + CourseApi.id(lesson);
				lastLesson.put(u.id + ":" + c.param("courseId"), CourseApi.id(lesson));
				if (c.has("position")) {
					positions.put(key, c.param("position"));
				}
				if ("finished".equals(c.param("status")) && !finished.contains(key)) {
					finished.add(key);
				}
				int[] q = CourseApi.quota(u, lesson);
				if ("start".equals(c.param("status")) && q[0] > 0 && q[1] > 0) {
					q[1]--;
				}
				Map<String, String> reply = new HashMap<String, String>();
				reply.put("success", "success");
				reply.put("courseQ", q[0] > 0 ? String.valueOf(q[0]) : "");
				reply.put("lessonQ", q[0] > 0 ? String.valueOf(q[1]) : "");
				return reply;
			}
		});

		s.api("my_course_lesson_position_last", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				String lessonId = u == null ? null : lastLesson.get(u.id + ":" + c.param("courseId"));
				if (lessonId == null) {
					return StandInServer.error("暂无学习记录");
				}
				JsonObject bean = CourseApi.lessonBean(u, CourseApi.lesson(lessonId));
				String position = positions.get(u.id + ":" + lessonId);
				bean.addProperty("position", position == null ? "0" : position);
				return bean;
			}
		});

		s.api("user_event_log_record", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				String id = c.has("id") && logs.containsKey(c.param("id")) ? c.param("id") : state.nextId();
				if (!logs.containsKey(id)) {
					logs.put(id, new HashMap<String, String>());
				}
				for (Map.Entry<String, String> e : c.params().entrySet()) {
					if (!e.getKey().equals("token")) {
						logs.get(id).put(e.getKey(), e.getValue());
					}
				}
				Map<String, String> reply = new HashMap<String, String>();
				reply.put("id", id);
				return reply;
			}
		});

		StandInServer.Page media = new StandInServer.Page() {
			public void serve(Call call, HttpServletResponse response) throws Exception {
				String path = call.request.getRequestURI();
				Object[] found = media(path);
				if (found == null) {
					response.sendError(404);
					return;
				}
				if (found[2] != null) {
					response.setHeader("X-Levels", (String) found[2]);
				}
				send(call, response, (String) found[0], (byte[]) found[1]);
			}
		};
		s.page("/media/", media);
		s.page("/vid/", media);
	}

	private static final Pattern HLS = Pattern.compile("/media/hls/([^/]+)/(\\d+)\\.m3u8");
	private static final Pattern HLS_SEGMENT = Pattern.compile("/media/hls/([^/]+)/(\\d+)/[^/]+\\.ts");
	private static final Pattern LIVE_SEGMENT = Pattern.compile("/media/live/([^/]+)/[^/]+\\.ts");
	private static final Pattern LIVE = Pattern.compile("/media/live/([^/]+)\\.m3u8");
	private static final Pattern VID = Pattern.compile("/vid/([^/]+)/(\\d+)");

	/** {content type, bytes, X-Levels or null} of a media path, or null when there is none. */
	static Object[] media(String path) {
		Matcher m;
		if ((m = VID.matcher(path)).matches()) {
			JsonObject lesson = lessonWhere("vid", m.group(1));
			int level = Integer.parseInt(m.group(2));
			if (lesson == null || m.group(1).startsWith("VID-") || level < 1 || level > VID_LEVELS) {
				return null;
			}
			return new Object[] { "video/mp4", mp4(seconds(lesson), size(lesson) * level), String.valueOf(VID_LEVELS) };
		}
		if ((m = HLS.matcher(path)).matches()) {
			JsonObject lesson = lessonWithHls(path);
			if (lesson == null) {
				return null;
			}
			String vid = m.group(1), level = m.group(2);
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
					+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
			int left = seconds(lesson);
			for (int n = 0; left > 0; n++, left -= SEGMENT_SECONDS) {
				sb.append("#EXTINF:").append(Math.min(left, SEGMENT_SECONDS)).append(".0,\n");
				sb.append(state.url("/media/hls/" + vid + "/" + level + "/" + vid + "-" + level + "_" + n + ".ts")).append('\n');
			}
			sb.append("#EXT-X-ENDLIST\n");
			return new Object[] { "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8), null };
		}
		if ((m = LIVE.matcher(path)).matches()) {
			if (lessonWhere("mediaUri", "{base}" + path) == null) {
				return null;
			}
			String id = m.group(1);
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
					+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int n = 0; n < 3; n++) {
				sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
				sb.append(state.url("/media/live/" + id + "/" + id + "-live-" + n + ".ts")).append('\n');
			}
			return new Object[] { "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8), null };
		}
		if (((m = HLS_SEGMENT.matcher(path)).matches() && lessonWithHls("/media/hls/" + m.group(1) + "/" + m.group(2) + ".m3u8") != null)
				|| ((m = LIVE_SEGMENT.matcher(path)).matches() && lessonWhere("mediaUri", "{base}/media/live/" + m.group(1) + ".m3u8") != null)) {
			byte[] ts = new byte[188 * 20];
			for (int i = 0; i < ts.length; i += 188) {
				ts[i] = 0x47;
			}
			return new Object[] { "video/mp2t", ts, null };
		}
		if (path.startsWith("/media/") && path.contains(".mp4")) {
			String file = "{base}" + path.substring(0, path.indexOf(".mp4") + 4);
			JsonObject lesson = lessonWhere("mediaUri", file);
			if (lesson != null) {
				return new Object[] { "video/mp4", mp4(seconds(lesson), size(lesson)), null };
			}
			if (lessonWhere("prevideoUrl", file) != null || lessonWhere("fixvideoUrl", file) != null) {
				return new Object[] { "video/mp4", mp4(CLIP_SECONDS, 8 * 1024), null };
			}
		}
		return null;
	}

	private static int seconds(JsonObject lesson) {
		return Math.max(1, Integer.parseInt(lesson.get("length").getAsString()));
	}

	private static int size(JsonObject lesson) {
		return Math.max(4096, Integer.parseInt(lesson.get("size").getAsString()));
	}

	/** The first lesson whose field has this value. */
	static JsonObject lessonWhere(String field, String value) {
		for (JsonObject l : lessons()) {
			if (l.has(field) && l.get(field).isJsonPrimitive() && l.get(field).getAsString().equals(value)) {
				return l;
			}
		}
		return null;
	}

	private static JsonObject lessonWithHls(String path) {
		for (JsonObject l : lessons()) {
			if (l.has("hlsUrls")) {
				for (Map.Entry<String, JsonElement> e : l.getAsJsonObject("hlsUrls").entrySet()) {
					if (e.getValue().getAsString().equals("{base}" + path)) {
						return l;
					}
				}
			}
		}
		return null;
	}

	private static List<JsonObject> lessons() {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement c : state.array("courses")) {
			for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters")) {
				for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessons")) {
					all.add(l.getAsJsonObject());
				}
			}
		}
		return all;
	}

	/** An MP4 of this duration and size: ftyp, moov with its mvhd, mdat filling the rest. */
	static byte[] mp4(int seconds, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		box(out, "ftyp", 24);
		out.write("isom".getBytes(StandardCharsets.US_ASCII), 0, 4);
		int32(out, 0x200);
		out.write("isommp41".getBytes(StandardCharsets.US_ASCII), 0, 8);
		box(out, "moov", 8 + 108);
		box(out, "mvhd", 108);
		int32(out, 0); // version 0, no flags
		int32(out, 0); // creation time
		int32(out, 0); // modification time
		int32(out, 1000); // time scale: ms
		int32(out, seconds * 1000);
		int32(out, 0x00010000); // rate 1.0
		int32(out, 0x01000000); // volume 1.0, reserved
		int32(out, 0);
		int32(out, 0);
		int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
		for (int v : matrix) {
			int32(out, v);
		}
		for (int i = 0; i < 6; i++) {
			int32(out, 0);
		}
		int32(out, 2); // next track id
		int mdat = Math.max(8, size - out.size());
		box(out, "mdat", mdat);
		out.write(new byte[mdat - 8], 0, mdat - 8);
		return out.toByteArray();
	}

	private static void box(ByteArrayOutputStream out, String type, int size) {
		int32(out, size);
		out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The bytes, or the part a Range header asks for (206); HEAD sends the headers only. */
	static void send(Call call, HttpServletResponse response, String type, byte[] data) throws Exception {
		int from = 0, to = data.length - 1;
		String range = DownloadApi.ranges ? call.request.getHeader("Range") : null;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		response.setContentType(type);
		response.setHeader("Accept-Ranges", "bytes");
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			} else {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(to, Integer.parseInt(m.group(2)));
				}
			}
			if (from >= data.length || from > to) {
				response.setHeader("Content-Range", "bytes */" + data.length);
				response.sendError(416);
				return;
			}
			response.setStatus(206);
			response.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		response.setContentLength(to - from + 1);
		if (!"HEAD".equals(call.request.getMethod())) {
			OutputStream out = response.getOutputStream();
			DownloadApi.write(out, data, from, to - from + 1);
			out.close();
		}
	}
}
