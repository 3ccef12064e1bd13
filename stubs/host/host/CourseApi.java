/*
 * Part of the stand-in server (see StandInServer): courses, catalogues, the course page and my
 * courses. Courses, chapters and lessons come from the seed; what a user joins or plays is kept
 * here per user.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseApi {

	/** Rows a list page holds (the app's lists take a shorter page as the last one). */
	static final int PAGE = 10;

	static State state;
	/** user id → ids of the courses the user joined. */
	static final Map<String, Set<String>> joined = new HashMap<String, Set<String>>();
	/** "user:lesson" → {courseQ, lessonQ}: plays left for the course and for the lesson. */
	static final Map<String, int[]> quotas = new HashMap<String, int[]>();

	static void register(StandInServer s) {
		state = s.state;

		s.api("course_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : state.array("courses")) {
					JsonObject course = e.getAsJsonObject();
					if (matches(course, c, "type", "type") && matches(course, c, "academyId", "academyId")
							&& matches(course, c, "recommended", "recommended") && inCategory(course, c.param("categoryId"))) {
						rows.add(bean(c.user(), course));
					}
				}
				return page(rows, c);
			}
		});

		s.api("my_course_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				User u = c.user();
				for (JsonElement e : state.array("courses")) {
					JsonObject course = e.getAsJsonObject();
					if (u != null && isJoined(u, id(course)) && matches(course, c, "type", "type")
							&& course.get("title").getAsString().contains(c.param("key"))) {
						rows.add(bean(u, course));
					}
				}
				return page(rows, c);
			}
		});

		s.api("course_category_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				return state.array("categories");
			}
		});

		s.api("get/course", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				JsonObject course = course(c.param("courseId"));
				return course == null ? StandInServer.error("课程不存在") : bean(c.user(), course);
			}
		});

		s.api("course_summary", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				JsonObject course = course(c.param("courseId"));
				if (course == null) {
					return StandInServer.error("课程不存在");
				}
				JsonObject summary = new JsonObject();
				summary.add("about", course.get("about"));
				summary.add("teachers", course.get("teachers"));
				return summary;
			}
		});

		s.api("course_chapter_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				JsonObject course = course(c.param("courseId"));
				if (course == null) {
					return StandInServer.error("课程不存在");
				}
				JsonArray chapters = new JsonArray();
				for (JsonElement ch : course.getAsJsonArray("chapters")) {
					JsonObject chapter = ch.getAsJsonObject().deepCopy();
					JsonArray lessons = new JsonArray();
					for (JsonElement l : chapter.getAsJsonArray("lessons")) {
						lessons.add(lessonBean(c.user(), l.getAsJsonObject()));
					}
					chapter.add("lessons", lessons);
					chapters.add(chapter);
				}
				return chapters;
			}
		});

		s.api("user_course_join", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject course = course(c.param("courseId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (course == null) {
					return StandInServer.error("课程不存在");
				}
				if (!isFree(course)) {
					return StandInServer.error("收费课程，请先购买");
				}
				join(u, id(course));
				return StandInServer.success();
			}
		});
	}

	static String id(JsonObject o) {
		return o.get("id").getAsString();
	}

	private static boolean matches(JsonObject course, Call c, String param, String field) {
		return !c.has(param) || (course.has(field) && course.get(field).getAsString().equals(c.param(param)));
	}

	private static boolean inCategory(JsonObject course, String categoryId) {
		if (categoryId.isEmpty() || course.get("categoryId").getAsString().equals(categoryId)) {
			return true;
		}
		for (JsonElement cat : state.array("categories")) {
			if (cat.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
				for (JsonElement child : cat.getAsJsonObject().getAsJsonArray("childs")) {
					if (child.getAsJsonObject().get("id").getAsString().equals(course.get("categoryId").getAsString())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The page the request asks for ("page", from 0). */
	static JsonArray page(List<JsonObject> rows, Call c) {
		int page = c.has("page") ? Integer.parseInt(c.param("page")) : 0;
		JsonArray out = new JsonArray();
		for (int i = page * PAGE; i < rows.size() && i < (page + 1) * PAGE; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	static JsonObject course(String id) {
		for (JsonElement e : state.array("courses")) {
			if (id(e.getAsJsonObject()).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The lesson with this id, with courseId, chapterId and chapterNumber added. */
	static JsonObject lesson(String lessonId) {
		for (JsonElement e : state.array("courses")) {
			for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("chapters")) {
				for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessons")) {
					if (id(l.getAsJsonObject()).equals(lessonId)) {
						JsonObject lesson = l.getAsJsonObject().deepCopy();
						lesson.addProperty("courseId", id(e.getAsJsonObject()));
						lesson.addProperty("chapterId", id(ch.getAsJsonObject()));
						lesson.addProperty("chapterNumber", ch.getAsJsonObject().get("number").getAsString());
						return lesson;
					}
				}
			}
		}
		return null;
	}

	static boolean isFree(JsonObject course) {
		String price = course.get("price").getAsString();
		return price.isEmpty() || Double.parseDouble(price) == 0;
	}

	static boolean isJoined(User u, String courseId) {
		return u != null && joined.containsKey(u.id) && joined.get(u.id).contains(courseId);
	}

	static void join(User u, String courseId) {
		if (!joined.containsKey(u.id)) {
			joined.put(u.id, new HashSet<String>());
		}
		joined.get(u.id).add(courseId);
	}

	/** The course as the app's course bean reads it, for this user. */
	static JsonObject bean(User u, JsonObject course) {
		JsonObject b = course.deepCopy();
		b.remove("chapters");
		b.remove("teachers");
		b.remove("about");
		b.addProperty("iJoined", isJoined(u, id(course)) ? "1" : "0");
		int lessons = 0;
		for (JsonElement ch : course.getAsJsonArray("chapters")) {
			lessons += ch.getAsJsonObject().getAsJsonArray("lessons").size();
		}
		b.addProperty("lessonCount", String.valueOf(lessons));
		return b;
	}

	/** {courseQ, lessonQ} left for this user and lesson (0 = no limit, as the seed gives it). */
	static int[] quota(User u, JsonObject lesson) {
		String key = (u == null ? "" : u.id) + ":" + id(lesson);
		if (!quotas.containsKey(key)) {
			quotas.put(key, new int[] { lesson.get("courseQ").getAsInt(), lesson.get("lessonQ").getAsInt() });
		}
		return quotas.get(key);
	}

	/** The lesson as the app's lesson bean reads it, for this user. */
	static JsonObject lessonBean(User u, JsonObject lesson) {
		JsonObject b = lesson.deepCopy();
		JsonObject full = lesson(id(lesson));
		b.addProperty("courseId", full.get("courseId").getAsString());
		b.addProperty("chapterId", full.get("chapterId").getAsString());
		b.addProperty("chapterNumber", full.get("chapterNumber").getAsString());
		int[] q = quota(u, lesson);
		b.addProperty("courseQ", String.valueOf(q[0]));
		b.addProperty("lessonQ", String.valueOf(q[1]));
		return b;
	}
}
