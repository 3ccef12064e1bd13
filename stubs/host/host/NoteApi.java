/*
 * Part of the stand-in server (see StandInServer): notes, evaluations, discussions and messages.
 * The seed (notes.json: notes, reviews, threads, threadPosts) holds records that name a user, a
 * course and a lesson by id; what the app creates is added to the same lists. Replies are built
 * from them: nickname and avatar from the user, course title and chapter/lesson numbers from the
 * course seed. Every list is newest first, createdTime in milliseconds as text (the app formats it
 * with ChangeTime). A reply to a thread gives the thread's author a "thread-post" notification.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NoteApi {

	static State state;
	public static final List<JsonObject> notes = new ArrayList<JsonObject>();
	public static final List<JsonObject> reviews = new ArrayList<JsonObject>();
	static final List<JsonObject> threads = new ArrayList<JsonObject>();
	static final List<JsonObject> posts = new ArrayList<JsonObject>();
	static final List<JsonObject> notifications = new ArrayList<JsonObject>();

	static void register(StandInServer s) {
		state = s.state;
		copy("notes", notes);
		copy("reviews", reviews);
		copy("threads", threads);
		copy("threadPosts", posts);

		s.api("course_note_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject n : newestFirst(notes)) {
					if (inLesson(n, c)) {
						rows.add(itemBean(n));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		s.api("my_course_note_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.user() == null) {
					return StandInServer.error("请先登录");
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject n : newestFirst(notes)) {
					if (str(n, "userId").equals(c.user().id)) {
						rows.add(itemBean(n));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		s.api("course_note_create", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				String refused = refusal(c);
				if (refused != null) {
					return StandInServer.error(refused);
				}
				return itemBean(addNote(c.user(), c.param("lessonId"), c.param("content")));
			}
		});

		s.api("course_lesson_review_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject r : newestFirst(reviews)) {
					if (str(r, "courseId").equals(c.param("courseId"))) {
						rows.add(itemBean(r));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		s.api("course_review_create", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				String refused = refusal(c);
				if (refused == null && !c.param("rating").matches("[1-5]")) {
					refused = "请给出 1 到 5 星的评分";
				}
				if (refused != null) {
					return StandInServer.error(refused);
				}
				JsonObject r = record(c.user(), c.param("lessonId"), c.param("content"));
				r.addProperty("rating", c.param("rating"));
				reviews.add(r);
				return itemBean(r);
			}
		});

		s.api("course_lesson_thread_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject t : newestFirst(threads)) {
					if (inLesson(t, c)) {
						rows.add(threadBean(t));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		// the user's threads; with threadId (and courseId) just that one
		s.api("my_course_thread_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.user() == null) {
					return StandInServer.error("请先登录");
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject t : newestFirst(threads)) {
					if (str(t, "userId").equals(c.user().id) && (!c.has("threadId") || str(t, "id").equals(c.param("threadId")))
							&& (!c.has("courseId") || str(t, "courseId").equals(c.param("courseId")))) {
						rows.add(threadBean(t));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		// threads the user replied to, the latest reply first
		s.api("my_course_post_thread_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.user() == null) {
					return StandInServer.error("请先登录");
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				List<String> seen = new ArrayList<String>();
				for (JsonObject p : newestFirst(posts)) {
					JsonObject t = find(threads, str(p, "threadId"));
					if (str(p, "userId").equals(c.user().id) && t != null && !seen.contains(str(t, "id"))) {
						seen.add(str(t, "id"));
						rows.add(threadBean(t));
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		s.api("course_thread_post_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (find(threads, c.param("threadId")) == null) {
					return StandInServer.error("话题不存在");
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : newestFirst(posts)) {
					if (str(p, "threadId").equals(c.param("threadId"))) {
						JsonObject b = userPart(p);
						b.addProperty("id", str(p, "id"));
						b.addProperty("content", str(p, "content"));
						b.addProperty("createdTime", str(p, "createdTime"));
						rows.add(b);
					}
				}
				return CourseApi.page(rows, c);
			}
		});

		s.api("course_thread_post_create", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject t = find(threads, c.param("threadId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (t == null) {
					return StandInServer.error("话题不存在");
				}
				if (c.param("content").trim().isEmpty()) {
					return StandInServer.error("回复内容不能为空");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("id", str(addPost(u, str(t, "id"), c.param("content")), "id"));
				return reply;
			}
		});

		s.api("notification_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.user() == null) {
					return StandInServer.error("请先登录");
				}
				// the app sends the kind under "Type"
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : newestFirst(notifications)) {
					if (str(m, "userId").equals(c.user().id) && (!c.has("Type") || str(m, "type").equals(c.param("Type")))) {
						JsonObject b = new JsonObject();
						b.addProperty("createdTime", str(m, "createdTime"));
						b.add("content", m.get("content"));
						rows.add(b);
					}
				}
				return CourseApi.page(rows, c);
			}
		});
	}

	private static void copy(String key, List<JsonObject> into) {
		for (JsonElement e : state.array(key)) {
			into.add(e.getAsJsonObject().deepCopy());
		}
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject o : list) {
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Newest first; of two with the same time the later added first. */
	private static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			int i = 0;
			while (i < out.size() && Long.parseLong(str(out.get(i), "createdTime")) > Long.parseLong(str(o, "createdTime"))) {
				i++;
			}
			out.add(i, o);
		}
		return out;
	}

	/** Of the asked course; of the asked lesson unless none is asked (no lesson, or "0"). */
	private static boolean inLesson(JsonObject o, Call c) {
		return str(o, "courseId").equals(c.param("courseId"))
				&& (!c.has("lessonId") || "0".equals(c.param("lessonId")) || str(o, "lessonId").equals(c.param("lessonId")));
	}

	/** Why a note or evaluation is refused, or null. */
	private static String refusal(Call c) {
		JsonObject lesson = CourseApi.lesson(c.param("lessonId"));
		if (c.user() == null) {
			return "请先登录";
		}
		if (CourseApi.course(c.param("courseId")) == null) {
			return "课程不存在";
		}
		if (lesson == null || !str(lesson, "courseId").equals(c.param("courseId"))) {
			return "请先选择课时";
		}
		if (c.param("content").trim().isEmpty()) {
			return "内容不能为空";
		}
		return null;
	}

	/** A new note, evaluation or thread of the user on the lesson (not yet stored). */
	private static JsonObject record(User u, String lessonId, String content) {
		JsonObject r = new JsonObject();
		r.addProperty("id", state.nextId());
		r.addProperty("userId", u.id);
		r.addProperty("courseId", str(CourseApi.lesson(lessonId), "courseId"));
		r.addProperty("lessonId", lessonId);
		r.addProperty("content", content);
		r.addProperty("createdTime", String.valueOf(System.currentTimeMillis()));
		return r;
	}

	/** Stores a new note of the user on the lesson, as course_note_create does. */
	public static JsonObject addNote(User u, String lessonId, String content) {
		JsonObject n = record(u, lessonId, content);
		notes.add(n);
		return n;
	}

	/** Stores a new thread of the user on the lesson (the app has no way to start one). */
	public static JsonObject addThread(User u, String lessonId, String content) {
		JsonObject t = record(u, lessonId, content);
		threads.add(t);
		return t;
	}

	/** Stores a reply to the thread, as course_thread_post_create does; the author of the thread is told. */
	public static JsonObject addPost(User u, String threadId, String content) {
		JsonObject t = find(threads, threadId);
		JsonObject p = new JsonObject();
		p.addProperty("id", state.nextId());
		p.addProperty("userId", u.id);
		p.addProperty("threadId", threadId);
		p.addProperty("content", content);
		p.addProperty("createdTime", String.valueOf(System.currentTimeMillis()));
		posts.add(p);
		if (!str(t, "userId").equals(u.id)) {
			notifyAuthor(t, p, u);
		}
		return p;
	}

	/** uid, nickname and avatar of the record's user. */
	private static JsonObject userPart(JsonObject o) {
		User u = state.userById(str(o, "userId"));
		JsonObject b = new JsonObject();
		b.addProperty("uid", str(o, "userId"));
		b.addProperty("nickname", u == null ? "" : u.nickname);
		b.addProperty("avatar", u == null ? "" : u.avatar);
		return b;
	}

	/** A note or evaluation as the app's LessonNote / LessonEvaluation reads it. */
	private static JsonObject itemBean(JsonObject o) {
		JsonObject b = userPart(o);
		b.addProperty("id", str(o, "id"));
		b.addProperty("courseId", str(o, "courseId"));
		b.addProperty("lessonId", str(o, "lessonId"));
		JsonObject course = CourseApi.course(str(o, "courseId"));
		JsonObject lesson = CourseApi.lesson(str(o, "lessonId"));
		b.addProperty("courseTitle", course == null ? "" : str(course, "title"));
		b.addProperty("chapterNumber", lesson == null ? "" : str(lesson, "chapterNumber"));
		b.addProperty("lessonNumber", lesson == null ? "" : str(lesson, "number"));
		b.addProperty("lessonTitle", lesson == null ? "" : str(lesson, "title"));
		b.addProperty("content", str(o, "content"));
		b.addProperty("createdTime", str(o, "createdTime"));
		if (o.has("rating")) {
			b.addProperty("rating", str(o, "rating"));
		}
		return b;
	}

	/** A thread as the app's LessonDiscussion reads it; postNum counts its replies. */
	private static JsonObject threadBean(JsonObject t) {
		JsonObject b = itemBean(t);
		int replies = 0;
		for (JsonObject p : posts) {
			if (str(p, "threadId").equals(str(t, "id"))) {
				replies++;
			}
		}
		b.addProperty("postNum", String.valueOf(replies));
		return b;
	}

	private static void notifyAuthor(JsonObject thread, JsonObject post, User poster) {
		JsonObject content = new JsonObject();
		content.addProperty("postId", str(post, "id"));
		content.addProperty("postUserId", poster.id);
		content.addProperty("postUserNickname", poster.nickname);
		content.addProperty("threadId", str(thread, "id"));
		content.addProperty("threadContent", str(thread, "content"));
		content.addProperty("threadType", "discussion");
		content.addProperty("courseId", str(thread, "courseId"));
		JsonObject m = new JsonObject();
		m.addProperty("userId", str(thread, "userId"));
		m.addProperty("type", "thread-post");
		m.addProperty("createdTime", str(post, "createdTime"));
		m.add("content", content);
		notifications.add(m);
	}
}
