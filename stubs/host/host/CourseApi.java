/*
 * Part of the stand-in server (see StandInServer): courses, catalogues, the course page and my
 * courses. Courses, chapters, lessons and vote activities come from the seed; what a user joins,
 * applies for, votes or plays is kept here (plays in PlayApi) per user.
 * - Lists (course_list, my_course_list) page by PAGE rows ("page" from 0) and sort by "sort":
 *   "latest" (the default) keeps the seed's order, newest first; "hitNum" and "Rating" put the
 *   highest first. my_course_list takes "key" (a part of the title) for the search.
 * - A course not joined is "unapprove" until its user applies (course_student_study_apply), then
 *   "approving"; nothing here approves it. A free course is joined at once (user_course_join),
 *   unless it is full (studentNum has reached maxStudentNum); a paid one is bought (ShopApi).
 * - A course whose activityCode names a running activity can be voted for once per user
 *   (activity/course/measure/record); course_summary gives its activity block.
 * - /course/<id> is the course's plain web page (its shareUrl).
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class CourseApi {

	/** Rows a list page holds (the app's lists take a shorter page as the last one). */
	static final int PAGE = 10;

	static State state;
	/** user id → ids of the courses the user joined. */
	static final Map<String, Set<String>> joined = new HashMap<String, Set<String>>();
	/** "user:course" → the application sent (courseId, showName, email, idcard, mobileNo). */
	static final Map<String, Map<String, String>> applications = new LinkedHashMap<String, Map<String, String>>();
	/** "activityCode:course:user" of every vote, the seed's first. */
	static final Set<String> votes = new HashSet<String>();
	/** "user:lesson" → {courseQ, lessonQ}: plays left for the course and for the lesson. */
	static final Map<String, int[]> quotas = new HashMap<String, int[]>();

	static void register(StandInServer s) {
		state = s.state;
		for (JsonElement v : state.array("activityVotes")) {
			JsonObject o = v.getAsJsonObject();
			votes.add(o.get("activityCode").getAsString() + ":" + o.get("courseId").getAsString() + ":" + o.get("userId").getAsString());
		}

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
				return page(sorted(rows, c), c);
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
				return page(sorted(rows, c), c);
			}
		});

		s.api("course_category_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				JsonArray out = new JsonArray();
				for (JsonElement e : state.array("categories")) {
					JsonObject cat = e.getAsJsonObject().deepCopy();
					if (c.has("categoryId") && !id(cat).equals(c.param("categoryId"))) {
						continue;
					}
					JsonArray childs = new JsonArray();
					for (JsonElement child : cat.getAsJsonArray("childs")) {
						if (hasCourse(c.param("academyId"), id(child.getAsJsonObject()))) {
							childs.add(child);
						}
					}
					cat.add("childs", childs);
					if (childs.size() > 0) {
						out.add(cat);
					}
				}
				return out;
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
				JsonObject activity = activity(c.param("activityCode"));
				if (activity != null && course.get("activityCode").getAsString().equals(c.param("activityCode"))) {
					activity = activity.deepCopy();
					long now = System.currentTimeMillis();
					activity.addProperty("isStarted", now >= activity.get("startTime").getAsLong());
					activity.addProperty("isClosed", now > activity.get("endTime").getAsLong());
					User u = c.user();
					activity.addProperty("measure", u != null && votes.contains(vote(c.param("activityCode"), id(course), u)) ? 1 : 0);
					activity.addProperty("totalMeasure", voteCount(c.param("activityCode"), id(course)));
					summary.add("activity", activity);
				}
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
				if (!isJoined(u, id(course)) && isFull(course)) {
					return StandInServer.error("课程人数已满");
				}
				join(u, id(course));
				return StandInServer.success();
			}
		});

		s.api("course_student_study_apply", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject course = course(c.param("courseId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (course == null) {
					return StandInServer.error("课程不存在");
				}
				if (isJoined(u, id(course))) {
					return StandInServer.error("您已加入该课程");
				}
				if (applications.containsKey(u.id + ":" + id(course))) {
					return StandInServer.error("学习申请正在审核中");
				}
				Map<String, String> form = new LinkedHashMap<String, String>();
				for (String name : new String[] { "courseId", "showName", "email", "idcard", "mobileNo" }) {
					form.put(name, c.param(name));
				}
				applications.put(u.id + ":" + id(course), form);
				return StandInServer.success();
			}
		});

		s.api("activity/status", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Object refused = closed(activity(c.param("activityCode")));
				return refused != null ? refused : StandInServer.success();
			}
		});

		s.api("activity/course/measure/record", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject course = course(c.param("courseId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				Object refused = closed(activity(c.param("activityCode")));
				if (refused != null) {
					return refused;
				}
				if (course == null || !course.get("activityCode").getAsString().equals(c.param("activityCode"))) {
					return StandInServer.error("该课程未参加此活动");
				}
				if (!votes.add(vote(c.param("activityCode"), id(course), u))) {
					return StandInServer.error("您已经投过票了");
				}
				return StandInServer.success();
			}
		});

		s.page("/course/", new StandInServer.Page() {
			public void serve(Call c, HttpServletResponse response) throws Exception {
				JsonObject course = course(c.request.getRequestURI().substring("/course/".length()));
				if (course == null) {
					response.sendError(404);
					return;
				}
				String html = "<html><head><meta charset=\"utf-8\"><title>" + course.get("title").getAsString()
						+ "</title></head><body><h1>" + course.get("title").getAsString() + "</h1><p>"
						+ course.get("subtitle").getAsString() + "</p>" + course.get("about").getAsString() + "</body></html>";
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write(html.getBytes(StandardCharsets.UTF_8));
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

	/** Whether the academy ("" = any) has a course in this category. */
	private static boolean hasCourse(String academyId, String categoryId) {
		for (JsonElement e : state.array("courses")) {
			JsonObject course = e.getAsJsonObject();
			if (course.get("categoryId").getAsString().equals(categoryId)
					&& (academyId.isEmpty() || course.get("academyId").getAsString().equals(academyId))) {
				return true;
			}
		}
		return false;
	}

	/** The rows in the order the request's "sort" asks for. */
	static List<JsonObject> sorted(List<JsonObject> rows, Call c) {
		final String field = "hitNum".equals(c.param("sort")) ? "hitNum" : "Rating".equals(c.param("sort")) ? "rating" : null;
		if (field != null) {
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(b.get(field).getAsDouble(), a.get(field).getAsDouble());
				}
			});
		}
		return rows;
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

	private static boolean isFull(JsonObject course) {
		int max = course.get("maxStudentNum").getAsInt();
		return max > 0 && course.get("studentNum").getAsInt() >= max;
	}

	public static boolean isJoined(User u, String courseId) {
		return u != null && joined.containsKey(u.id) && joined.get(u.id).contains(courseId);
	}

	public static void join(User u, String courseId) {
		if (!joined.containsKey(u.id)) {
			joined.put(u.id, new HashSet<String>());
		}
		joined.get(u.id).add(courseId);
	}

	/** What the user sent when applying for the course, or null. */
	public static Map<String, String> application(User u, String courseId) {
		return applications.get(u.id + ":" + courseId);
	}

	static JsonObject activity(String code) {
		for (JsonElement e : state.array("activities")) {
			if (e.getAsJsonObject().get("activityCode").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Why no vote is taken now (no such activity, not started, ended), or null. */
	private static Object closed(JsonObject activity) {
		long now = System.currentTimeMillis();
		if (activity == null) {
			return StandInServer.error("活动不存在");
		}
		if (now < activity.get("startTime").getAsLong()) {
			return StandInServer.error("活动尚未开始");
		}
		if (now > activity.get("endTime").getAsLong()) {
			return StandInServer.error("活动已结束");
		}
		return null;
	}

	private static String vote(String code, String courseId, User u) {
		return code + ":" + courseId + ":" + u.id;
	}

	public static int voteCount(String code, String courseId) {
		int n = 0;
		for (String v : votes) {
			if (v.startsWith(code + ":" + courseId + ":")) {
				n++;
			}
		}
		return n;
	}

	/** The course as the app's course bean reads it, for this user. */
	static JsonObject bean(User u, JsonObject course) {
		JsonObject b = course.deepCopy();
		b.remove("chapters");
		b.remove("teachers");
		b.remove("about");
		boolean in = isJoined(u, id(course));
		b.addProperty("iJoined", in ? "1" : "0");
		b.addProperty("approvalStatus", in || u == null || application(u, id(course)) == null ? "unapprove" : "approving");
		String order = in ? null : ShopApi.pendingOrderId(u, id(course));
		if (order != null) {
			b.addProperty("orderId", order);
		}
		int lessons = 0, finished = 0;
		for (JsonElement ch : course.getAsJsonArray("chapters")) {
			for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessons")) {
				lessons++;
				if (u != null && PlayApi.finished.contains(u.id + ":" + id(l.getAsJsonObject()))) {
					finished++;
				}
			}
		}
		b.addProperty("lessonCount", String.valueOf(lessons));
		b.addProperty("iFinished", String.valueOf(finished));
		String last = u == null ? null : PlayApi.lastLesson.get(u.id + ":" + id(course));
		if (last != null) {
			JsonObject lesson = lesson(last);
			b.addProperty("ilastChapter", lesson.get("chapterNumber").getAsString());
			b.addProperty("ilastLesson", lesson.get("number").getAsString());
		}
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
