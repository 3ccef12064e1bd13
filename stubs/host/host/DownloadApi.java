/*
 * Part of the stand-in server (see StandInServer): downloads. The media the app downloads are
 * PlayApi's (plain files with Range, HLS playlists and segments, cloud vids); their bytes go out
 * through write() here, at the link rate `rate`. The quota sync: the play counts a user's device
 * kept for downloaded lessons are charged to the user's quotas (CourseApi), and the quotas the
 * server then holds go back.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadApi {

	/**
	 * Bytes per second the stand-in link carries media at; 0: as fast as the machine goes. The
	 * start command takes it as -Dmedia.rate=N (so a download lasts long enough to pause it).
	 */
	public static volatile int rate = Integer.getInteger("media.rate", 0);

	/** While set, the link carries no media bytes: a transfer under way waits until it is cleared. */
	public static volatile boolean hold;

	/** While cleared, media ignore Range and send the whole file with 200, as some servers do. */
	public static volatile boolean ranges = true;

	static void register(StandInServer s) {

		// token, quotas=[{courseId, lessonId, playcount}] -> {success, quotas:[{lessonId, courseQ, lessonQ}]}
		s.api("my_course_lesson_quotas_update", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				JsonArray played = JsonParser.parseString(c.param("quotas")).getAsJsonArray();
				JsonArray quotas = new JsonArray();
				for (JsonElement e : played) {
					JsonObject item = e.getAsJsonObject();
					JsonObject lesson = CourseApi.lesson(item.get("lessonId").getAsString());
					if (lesson == null || !lesson.get("courseId").getAsString().equals(item.get("courseId").getAsString())) {
						continue;
					}
					int[] q = CourseApi.quota(u, lesson);
					// each play counts as an online start does (PlayApi): one play of a limited lesson
					for (int n = item.get("playcount").getAsInt(); n > 0 && q[0] > 0 && q[1] > 0; n--) {
						q[1]--;
					}
					JsonObject back = new JsonObject();
					back.addProperty("lessonId", CourseApi.id(lesson));
					back.addProperty("courseQ", String.valueOf(q[0]));
					back.addProperty("lessonQ", String.valueOf(q[1]));
					quotas.add(back);
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("success", "true");
				reply.put("quotas", quotas);
				return reply;
			}
		});
	}

	/** {courseQ, lessonQ} the server holds for this user and lesson. */
	public static int[] quota(User u, String lessonId) {
		return CourseApi.quota(u, CourseApi.lesson(lessonId)).clone();
	}

	/** Sends len bytes of data from off, at `rate` when one is set, and none while `hold` is set. */
	static void write(OutputStream out, byte[] data, int off, int len) throws Exception {
		int chunk = 1024;
		while (len > 0) {
			while (hold) {
				Thread.sleep(20);
			}
			int n = rate > 0 ? Math.min(chunk, len) : len;
			out.write(data, off, n);
			off += n;
			len -= n;
			if (rate > 0 && len > 0) {
				out.flush();
				Thread.sleep(n * 1000L / rate);
			}
		}
	}
}
