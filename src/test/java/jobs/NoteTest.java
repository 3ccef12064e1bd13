/*
 * Robolectric tests that drive the course page's notes, evaluations and discussion tabs, the
 * thread pages, and the notes and messages rows under "我的", through a fresh Host. Each test seeds
 * users and content in the Host's server state or through NoteApi, then moves through the app with
 * clicks and polling waits. Checks cover what the views show and what NoteApi recorded. The text
 * helpers search every shown window from the top down and climb from the matching text view to its
 * list row, so a row's other fields can be read by id. Tests that change server JSON always
 * restore it in a finally block.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.app.ui.MessageThreadPostDetailActivity;
import com.zalbezo.needs.app.ui.NDMyMessageActivity;
import com.zalbezo.needs.app.ui.NDMyNoteActivity;
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.PostListDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.logic.Model.course;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.NoteApi;
import host.User;

/** Notes, evaluations, discussions and messages: the course page's tabs and the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	/**
	 * JUnit builds a new instance for every test method, so every test gets its own Host.
	 */
	private final Host host = new Host();

	@After
	public void close() {
		// This runs even when a test fails, so windows and server state do not carry over into the
		// next test.
		host.close();
	}

	private User user(String name) {
		User u = host.server().state.newUser();
		// The id suffix makes every nickname distinct, and tests compare the shown nickname
		// exactly.
		u.nickname = name + u.id;
		return u;
	}

	/** The user signed in on the video catalogue: the row of course 1 there. */
	private int catalogueRowOfCourse1(User u) {
		host.signedIn(u);
		host.click("视频课程");
		// The wait needs more than two entries before scanning, so the scan does not start on a
		// list that is still partly filled.
		host.waitFor("catalogue", 10, () -> host.shows(Host.id("fragment_video_list_view"))
				&& ((AdapterView<?>) host.view(Host.id("fragment_video_list_view"))).getCount() > 2);
		AdapterView<?> list = host.view(Host.id("fragment_video_list_view"));
		// The scan starts at position 1, so position 0 is never cast to course. Course 1 must be
		// listed, because the loop has no other stop.
		int row = 1;
		while (!"1".equals(((course) list.getItemAtPosition(row)).getId())) {
			row++;
		}
		return row;
	}

	/** The user on the page of course 1 from the catalogue (free: joined on the way), its first lesson chosen. */
	private ShowNeedActivity coursePage(User u) {
		host.item(Host.id("fragment_video_list_view"), catalogueRowOfCourse1(u));
		// The activity comes up before its lesson is set, so the wait also requires the lesson id
		// "1001".
		host.waitFor("course page, first lesson", 20, () -> host.top() instanceof ShowNeedActivity
				&& "1001".equals(((ShowNeedActivity) host.top()).getLessonId()));
		return (ShowNeedActivity) host.top();
	}

	/** The shown text view whose text holds this, topmost window first, or null. */
	private View find(String text) {
		java.util.List<View> roots = host.windows();
		// The roots are walked from the end, so the last window wins. A match in a dialog
		// therefore shadows the same text underneath it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View find(View v, String text) {
		// A view that is not shown hides its whole subtree, so that subtree is pruned at once.
		if (!v.isShown()) {
			return null;
		}
		// The match uses contains, not equals, and the first match in depth-first child order is
		// returned.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean showsText(String text) {
		return find(text) != null;
	}

	/** The list row that shows this text. */
	private View row(String text) {
		View v = find(text);
		// A missing text fails here with the text in the message, instead of with a null pointer
		// on the next line.
		assertTrue("no row with " + text, v != null);
		// The climb stops at the direct child of the AdapterView, which is the row item, so
		// findViewById can read the row's other fields. The text must sit inside some list, or the
		// climb leaves the view tree.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private String text(View row, String id) {
		return ((TextView) row.findViewById(Host.id(id))).getText().toString();
	}

	/**
	 * Every entry is scanned and the last match kept, so this returns the user's newest record, or
	 * null when the user has none.
	 */
	private static JsonObject last(Iterable<JsonObject> list, User u) {
		JsonObject found = null;
		for (JsonObject o : list) {
			if (u.id.equals(o.get("userId").getAsString())) {
				found = o;
			}
		}
		return found;
	}

	@Test
	public void noteOnLessonIsRefusedEmptyThenListedAndOpened() {
		User u = user("记笔记");
		// Within the same test, the course page always has lesson 1001 chosen.
		coursePage(u);
		host.click("笔记");
		host.click(Host.id("oper_note"));
		host.click(Host.id("add_note_submit"));
		// The empty submit is refused on the client: the toast appears and, as the next line
		// checks, nothing reaches NoteApi.
		assertEquals("笔记内容不能为空!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, last(NoteApi.notes, u));

		host.type(Host.id("add_note_edit"), "数组下标从 0 开始");
		host.click(Host.id("add_note_submit"));
		host.waitFor("the new note in the tab", 10, () -> showsText("数组下标从 0 开始"));
		// The note is tied to the lesson chosen on the page, which is 1001 from coursePage.
		assertEquals("1001", last(NoteApi.notes, u).get("lessonId").getAsString());
		View row = row("数组下标从 0 开始");
		assertEquals(u.nickname, text(row, "note_user_nickname"));
		assertEquals("Java 程序设计入门 1-1", text(row, "chapter_title_lesson_id"));

		// The list has two rows beyond its items (12 rows for 10 notes in the notes-page test),
		// and position 1 is the first note.
		host.item(Host.id("note_list_view"), 1);
		host.waitFor("note page", 10, () -> host.top() instanceof NoteDetailActivity);
		assertEquals("Java 程序设计入门 1-1", ((TextView) host.view(Host.id("note_detail_id"))).getText().toString());
		assertEquals("数组下标从 0 开始", ((TextView) host.view(Host.id("note_detail_detail"))).getText().toString());
	}

	@Test
	public void ratingWithTextIsListedWithItsStars() {
		User u = user("评价人");
		coursePage(u);
		host.click("评价");
		host.click(Host.id("oper_eval"));
		((RatingBar) host.view(Host.id("add_evaluation_rating"))).setRating(3);
		host.click(Host.id("add_evaluation_submit"));
		assertEquals("评价内容不能为空!!", ShadowToast.getTextOfLatestToast());

		host.type(Host.id("add_evaluation_edit"), "节奏刚好");
		host.click(Host.id("add_evaluation_submit"));
		host.waitFor("the new evaluation in the tab", 10, () -> showsText("节奏刚好"));
		// The rating is stored as the string "3", and the row's bar shows the same three stars
		// within 0.01.
		assertEquals("3", last(NoteApi.reviews, u).get("rating").getAsString());
		View row = row("节奏刚好");
		assertEquals(3f, ((RatingBar) row.findViewById(Host.id("evaluation_item_rate"))).getRating(), 0.01);
		assertEquals(u.nickname, text(row, "evaluation_user_nickname"));
	}

	@Test
	public void replyInLessonThreadIsMarkedAndRefreshesDiscussionTab() {
		User author = user("发帖人");
		// The thread and its first post are seeded before the page opens, so the tab's first load
		// already includes them.
		String thread = NoteApi.addThread(author, "1001", "话题" + author.id).get("id").getAsString();
		NoteApi.addPost(author, thread, "楼主补充" + author.id);
		coursePage(user("回帖人"));
		host.click("讨论");
		host.waitFor("the thread in the discussion tab", 10, () -> showsText("话题" + author.id));
		// post_num counts only the author's seeded post at this point.
		assertEquals("1", text(row("话题" + author.id), "post_num"));
		host.item(Host.id("discussion_list_view"), 1);
		host.waitFor("thread page", 10, () -> host.top() instanceof PostListDetailActivity && showsText("楼主补充" + author.id));
		// A post by the thread's author carries this mark; a reply by anyone else carries an empty
		// one, as checked after the reply.
		assertEquals("楼主", text(row("楼主补充" + author.id), "talk_post_item_mark"));

		host.click(Host.id("add_new_post"));
		host.click(Host.id("new_post_reply"));
		assertEquals("发表回复的内容不能为空!!", ShadowToast.getTextOfLatestToast());
		host.type(Host.id("new_post_edit"), "我来回答" + author.id);
		host.click(Host.id("new_post_reply"));
		host.waitFor("the reply in the thread", 10, () -> showsText("我来回答" + author.id));
		assertEquals("发表回复成功!!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(row("我来回答" + author.id), "talk_post_item_mark"));
		assertEquals("楼主", text(row("楼主补充" + author.id), "talk_post_item_mark"));

		host.click(Host.id("back_to_main"));
		// Returning to the course page must reload the tab: the count goes from 1 to 2 with the
		// new reply.
		host.waitFor("the course page counts the reply", 10, () -> host.top() instanceof ShowNeedActivity
				&& "2".equals(text(row("话题" + author.id), "post_num")));
	}

	@Test
	public void discussionTabFollowsTheChosenLesson() {
		User author = user("两课");
		NoteApi.addThread(author, "1001", "一课" + author.id);
		NoteApi.addThread(author, "1002", "二课" + author.id);
		coursePage(user("换课人"));
		host.click("讨论");
		host.waitFor("lesson 1-1's thread", 10, () -> showsText("一课" + author.id));
		host.click("章节");
		// Chapter row 2 is lesson 1002, whose thread was seeded above. Row 1 was the default
		// lesson 1001.
		host.item(Host.id("chaper_list_view"), 2);
		host.click("讨论");
		// Both conditions are required, so a tab that only appends the new lesson's threads fails.
		host.waitFor("lesson 1-2's thread alone", 10, () -> showsText("二课" + author.id) && !showsText("一课" + author.id));
	}

	private static void offline() {
		// A null active network is how the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void pullWithoutNetworkEndsTheRefreshInEachTab() {
		coursePage(user("断网"));
		String[][] tabs = { { "讨论", "discussion_list_view" }, { "笔记", "note_list_view" }, { "评价", "evaluation_list_view" } };
		// Each tab is opened and loaded once while online. The settle lets those loads finish
		// before the network is cut.
		for (String[] tab : tabs) {
			host.click(tab[0]);
		}
		host.settle(1500);
		offline();
		for (String[] tab : tabs) {
			host.click(tab[0]);
			host.pull(Host.id(tab[1]));
			// The state is read right after the pull with no wait, so an offline pull must return
			// its header to 0 at once. The tab's list id is the failure message.
			assertEquals(tab[1], 0, ((AutoListView) host.view(Host.id(tab[1]))).state);
		}
	}

	@Test
	public void leavingTheCoursePageBeforeItsChaptersComeKeepsTheAppRunning() {
		User u = user("早退");
		// joined before, so the catalogue opens the course page at once
		host.portal(u, "user_course_join", "courseId=1");
		int row = catalogueRowOfCourse1(u);
		// The course's index in the server's courses array is found so its entry can be swapped
		// and later put back.
		JsonArray courses = host.server().state.array("courses");
		int i = 0;
		while (!"1".equals(courses.get(i).getAsJsonObject().get("id").getAsString())) {
			i++;
		}
		JsonObject kept = courses.get(i).getAsJsonObject();
		try {
			// the server answers nothing while the user opens the course page and leaves it, and
			// then refuses the chapter list: the course has been withdrawn meanwhile
			synchronized (host.server().state) {
				host.item(Host.id("fragment_video_list_view"), row);
				host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
				host.back();
				host.waitFor("course page gone", 10, () -> !host.has(ShowNeedActivity.class));
				// The replacement is a deep copy with another id, so when the lock is released,
				// the chapter request for course 1 finds no course.
				JsonObject withdrawn = kept.deepCopy();
				withdrawn.addProperty("id", "withdrawn");
				courses.set(i, withdrawn);
			}
			// The test passes if the app survives this settle, while the late refusal reaches a
			// page that is already gone.
			host.settle(1500);
		} finally {
			// The original entry is put back even on failure, so other lookups of course 1 keep
			// working.
			courses.set(i, kept);
		}
	}

	@Test
	public void replyReachesAuthorsMessagesAndOpensTheThread() {
		User author = user("提问人");
		User other = user("答疑人");
		String thread = NoteApi.addThread(author, "1002", "请教" + author.id).get("id").getAsString();
		NoteApi.addPost(other, thread, "答案" + other.id);
		host.signedIn(author);
		host.click("我的");
		host.click("我的消息");
		// The message text is built from the thread title and the replier's nickname, so it must
		// match this exact wording.
		String message = "您的话题 请教" + author.id + "有了" + other.nickname + "的新回复。";
		host.waitFor("the message", 10, () -> host.top() instanceof NDMyMessageActivity && showsText(message));

		host.item(Host.id("fragment_my_message_list_view"), 1);
		host.waitFor("thread page", 10, () -> host.top() instanceof MessageThreadPostDetailActivity && showsText("答案" + other.id));
		// A thread on lesson 1002 is labelled with that lesson's title, "1-2".
		assertEquals("Java 程序设计入门 1-2", text(row("请教" + author.id), "talk_post_item_mark_id"));
		host.click(Host.id("add_new_post"));
		host.type(Host.id("new_post_edit"), "谢谢" + author.id);
		host.click(Host.id("new_post_reply"));
		host.waitFor("the reply in the thread", 10, () -> showsText("谢谢" + author.id));
		// The author replying from the messages page gets the author mark, just as on the course
		// page.
		assertEquals("楼主", text(row("谢谢" + author.id), "talk_post_item_mark"));
		assertEquals("", text(row("答案" + other.id), "talk_post_item_mark"));
	}

	/** A pull that the server refuses (the thread is gone) ends with the list's header back at rest. */
	private void refreshOfGoneThread(JsonObject thread) {
		String id = thread.get("id").getAsString();
		// Renaming the thread's id in server state makes the pull for the old id fail. The id is
		// restored in finally so the thread is whole again for the second page.
		thread.addProperty("id", "gone" + id);
		try {
			host.pull(Host.id("talk_post_list_view"));
			// The header must come back to state 0 within the wait, even though the refresh
			// failed.
			host.waitFor("header at rest", 10, () -> ((AutoListView) host.view(Host.id("talk_post_list_view"))).state == 0);
		} finally {
			thread.addProperty("id", id);
		}
	}

	@Test
	public void refusedRefreshEndsOnBothThreadPages() {
		User author = user("删帖人");
		JsonObject thread = NoteApi.addThread(author, "1001", "将删" + author.id);
		NoteApi.addPost(user("跟帖人"), thread.get("id").getAsString(), "跟帖" + author.id);
		coursePage(author);
		host.click("讨论");
		host.waitFor("the thread", 10, () -> showsText("将删" + author.id));
		host.item(Host.id("discussion_list_view"), 1);
		host.waitFor("thread page", 10, () -> host.top() instanceof PostListDetailActivity && showsText("跟帖" + author.id));
		refreshOfGoneThread(thread);

		// Signing in again returns to the main screen, from which the same thread is reached
		// through the messages.
		host.signedIn(author);
		host.click("我的");
		host.click("我的消息");
		host.waitFor("the message", 10, () -> host.top() instanceof NDMyMessageActivity && showsText("将删" + author.id));
		host.item(Host.id("fragment_my_message_list_view"), 1);
		host.waitFor("thread page", 10, () -> host.top() instanceof MessageThreadPostDetailActivity && showsText("跟帖" + author.id));
		refreshOfGoneThread(thread);
	}

	@Test
	public void myNotesPageOnAndOpenAsAcquiredNotesDo() {
		User u = user("笔记多");
		// Twelve notes on lesson 1002 are more than one page of ten, which forces a second page.
		for (int i = 1; i <= 12; i++) {
			NoteApi.addNote(u, "1002", "第" + i + "条" + u.id);
		}
		host.signedIn(u);
		host.click("我的");
		host.click("我的笔记");
		// The newest note, number 12, is on the first page, so the list shows newest first.
		host.waitFor("my notes, first page", 10, () -> host.top() instanceof NDMyNoteActivity && showsText("第12条" + u.id));
		AdapterView<?> list = host.view(Host.id("note_list_view"));
		assertEquals(10 + 2, list.getCount());
		// Scrolling near the end brings the footer row into view so its text can be clicked. The
		// settle lets the list lay out again.
		list.setSelection(list.getCount() - 2);
		host.settle(100);
		host.click(Host.id("auto_list_footer_text"));
		// The second page adds the two remaining notes: 12 items plus the same two extra rows.
		host.waitFor("my notes, next page", 10, () -> list.getCount() == 12 + 2);
		list.setSelection(0);
		host.settle(100);
		host.item(Host.id("note_list_view"), 1);
		host.waitFor("note page", 10, () -> host.top() instanceof NoteDetailActivity);
		assertEquals("第12条" + u.id, ((TextView) host.view(Host.id("note_detail_detail"))).getText().toString());
		host.back();

		// "right" switches the same list to the acquired notes, whose content comes from the
		// server's seeded data.
		host.click(Host.id("right"));
		host.waitFor("acquired notes", 10, () -> showsText("管理的四大职能：计划、组织、领导、控制。"));
		host.item(Host.id("note_list_view"), 1);
		host.waitFor("note page", 10, () -> host.top() instanceof NoteDetailActivity);
		assertEquals("管理学原理（课件） 1-1", ((TextView) host.view(Host.id("note_detail_id"))).getText().toString());
		// The note page was opened on top of the notes page, which stays in the stack below it.
		assertTrue(host.has(NDMyNoteActivity.class));
	}

	@Test
	public void notesPulledWithoutNetworkEndTheirRefresh() {
		host.signedIn(user("离线"));
		host.click("我的");
		host.click("我的笔记");
		// A new user has no notes, so the first pane shows the empty-list text.
		host.waitFor("my notes", 10, () -> host.top() instanceof NDMyNoteActivity && showsText("暂无数据"));
		host.click(Host.id("right"));
		host.waitFor("acquired notes", 10, () -> showsText("管理的四大职能：计划、组织、领导、控制。"));
		offline();
		host.pull(Host.id("note_list_view"));
		assertEquals("acquired notes' header idle", 0, ((AutoListView) host.view(Host.id("note_list_view"))).state);
		host.click(Host.id("left"));
		// The short settle lets the switch back to "left" take effect before the second pull.
		host.settle(200);
		host.pull(Host.id("note_list_view"));
		assertEquals("my notes' header idle", 0, ((AutoListView) host.view(Host.id("note_list_view"))).state);
	}
}
