/*
 * Drives the course screens in two ways: through links in the forms the H5 pages send (shownative,
 * showweb, closepage), and through taps on native lists. Each test checks both the screens and the
 * server state through CourseApi. signIn creates a new user and joins it to the given course ids
 * first, so lists show the expected join states from their first load. Rows are found by title
 * rather than by index, because paging and refreshes shift positions; rows and position allow for
 * list positions that are not courses, with the first course at position 1.
 */
package jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.NDCourseListActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NDMyCourseListActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.SearchActivity;
import com.zalbezo.needs.app.ui.ShowPptActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.logic.Model.course;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.CourseApi;
import host.Host;
import host.StandInServer;
import host.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Courses: the H5 home and pages, the catalogues, course lists, search, the course page, my courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	private final Host host = new Host();
	private final StandInServer server = host.server();
	/**
	 * Set by signIn and used by portal, so signIn must run before portal or coursePage.
	 */
	private User user;

	@After
	public void close() {
		host.close();
	}

	private void signIn(String... joined) {
		user = server.state.newUser();
		for (String id : joined) {
			// Joins are made on the server before sign-in, so the app treats those courses as the
			// user's own from its first load.
			CourseApi.join(user, id);
		}
		host.signedIn(user);
	}

	/** A call to the server as the user's own pages make it. */
	private String portal(String path, String form) {
		return host.portal(user, path, form);
	}

	private void open(Class<?> screen, String url) {
		// The url goes through the same link handling as the H5 pages' own links.
		host.link(url);
		host.waitFor(screen.getSimpleName(), 10, () -> screen.isInstance(host.top()));
	}

	/** The course page of this course, as the home page's recommended row opens it. */
	private ShowNeedActivity coursePage(String id) {
		// The get/course body is inserted as-is as the link's second array element, so it must be
		// a JSON object.
		open(ShowNeedActivity.class, "shownative:[\"showRecommendCourse\"," + portal("get/course", "courseId=" + id) + "]");
		// Lets the page finish loading before the caller inspects or leaves it.
		host.settle(1500);
		return (ShowNeedActivity) host.top();
	}

	private int rows(int list) {
		// Two adapter positions are not course rows, so 10 courses give a count of 12; -1 means
		// the list is not on screen, a value no expected count matches.
		return host.shows(list) ? ((ListView) host.view(list)).getAdapter().getCount() - 2 : -1;
	}

	private void loadMore(int list) {
		ListView l = host.view(list);
		// Scrolls to count - 2 so the end of the list, with its load-more text, is on screen
		// before that text is clicked.
		l.setSelection(l.getCount() - 2);
		host.settle(200);
		host.click("加载更多");
	}

	/** The list position of the course (or text) with this title. */
	private int position(int list, String title) {
		AdapterView<?> l = host.view(list);
		for (int p = 0; p < l.getCount(); p++) {
			Object o = l.getItemAtPosition(p);
			// Lists hold either course objects or plain strings such as search suggestions, so a
			// non-course item is compared as itself.
			if (title.equals(o instanceof course ? ((course) o).getTitle() : o)) {
				return p;
			}
		}
		// The message includes the screen's description, to show what was on screen instead.
		throw new AssertionError("no row " + title + "\non screen: " + host.describe());
	}

	/** The row of the course with this title, scrolled into view. */
	private View row(int list, String title) {
		ListView l = host.view(list);
		int p = position(list, title);
		l.setSelection(p);
		host.settle(200);
		// getChildAt counts from the first visible row, so the position is shifted: position 12
		// with row 10 first on screen is child 2.
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	private String text(String id) {
		return ((TextView) host.view(Host.id(id))).getText().toString();
	}

	private void toast(String text) {
		host.waitFor("toast " + text, 10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeAndH5PagesOpenTheirScreens() {
		signIn("1");
		// The home page comes from the app's bundled assets, and its WebView does not allow file
		// access.
		assertEquals("file:///android_asset/public_html/index.html", shadowOf((WebView) host.view(Host.id("homeWeb"))).getLastLoadedUrl());
		assertFalse(((WebView) host.view(Host.id("homeWeb"))).getSettings().getAllowFileAccess());
		open(NDShowHtmlActivity.class, "showweb:[\"showCategoryList:showCourseList\",{\"showCategory\":\"mapi_my_course_list\",\"academyName\":\"我的课程\"}]");
		// The first element of the showweb link arrives as the router extra.
		assertEquals("showCategoryList:showCourseList", host.top().getIntent().getStringExtra("router"));
		open(NDCourseListActivity.class, "shownative:[\"showAllRecommendCourse\",{}]");
		assertEquals("推荐课程", text("tv_above_title"));
		int recommended = Host.id("fragment_course_list_view");
		// Rows load after the screen opens, so the wait covers both the list filling and the live
		// badge appearing.
		host.waitFor("the live course's row", 10, () -> rows(recommended) > 0
				&& row(recommended, "项目管理直播课").findViewById(Host.id("live_course")).isShown());
		host.back();
		open(ShowNeedActivity.class, "shownative:[\"showCourse\"," + portal("get/course", "courseId=1") + "]");
		host.settle(1000);
		host.back();
		// Returning from the course page makes the H5 list load a url containing
		// RefreshinitCourseList{; String.valueOf keeps a null last url from throwing.
		host.waitFor("the H5 list told", 10, () -> host.top() instanceof NDShowHtmlActivity && String.valueOf(
				shadowOf((WebView) host.view(Host.id("wv_web_container"))).getLastLoadedUrl()).contains("RefreshinitCourseList{"));
		// closepage: closes the H5 page and returns to the main screen.
		host.link("closepage:");
		host.waitFor("main screen", 10, () -> host.top() instanceof NDMainActivity);
	}

	@Test
	public void webPageOpensFromHomeAndH5Links() {
		signIn();
		// Shared tail of both showWebpage links; it closes the JSON object and the array.
		String page = "\"pageUrl\":\"http://" + server.address() + "/course/1\"}]";
		open(UrlPage.class, "shownative:[\"showWebpage\",{\"academyName\":\"Java 程序设计入门\"," + page);
		// The title comes from academyName in this link and from name in the second one.
		assertEquals("Java 程序设计入门", text("textview_details_title"));
		assertEquals("http://" + server.address() + "/course/1", shadowOf((WebView) host.view(Host.id("url_page"))).getLastLoadedUrl());
		// a volume key leaves the page open
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(host.top().isFinishing());
		host.back();
		// The second link is sent from an H5 page rather than from the home screen.
		open(NDShowHtmlActivity.class, "showweb:[\"showCategoryList:payOrder\",{}]");
		open(UrlPage.class, "shownative:[\"showWebpage\",{\"name\":\"课程主页\"," + page);
		assertEquals("课程主页", text("textview_details_title"));
	}

	@Test
	public void videoCataloguePagesJoinsRefusesRefreshesAndOpens() {
		signIn();
		host.click("视频课程");
		int list = Host.id("fragment_video_list_view");
		// Ten rows per page; the second page brings the total to 13.
		host.waitFor("first page", 10, () -> rows(list) == 10);
		loadMore(list);
		host.waitFor("second page", 10, () -> rows(list) == 13);
		// The row's button joins course 6 directly, and the row then shows its learning stats.
		host.click(row(list, "数据结构").findViewById(Host.id("joinlearn")));
		host.waitFor("joined", 10, () -> CourseApi.isJoined(user, "6"));
		host.waitFor("shown joined", 10, () -> row(list, "数据结构").findViewById(Host.id("learnstats")).isShown());
		// Course 17 is full: the toast shows and the server records no join.
		host.click(row(list, "操作系统").findViewById(Host.id("joinlearn")));
		toast("课程人数已满");
		assertFalse(CourseApi.isJoined(user, "17"));
		((ListView) host.view(list)).setSelection(0);
		host.settle(200);
		// Pull to refresh from the top resets the list to its first page of 10.
		host.pull(list);
		host.waitFor("first page again", 10, () -> rows(list) == 10);
		// Looked up by title again, since the refresh rebuilt the list.
		host.item(list, position(list, "数据结构"));
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		assertEquals("数据结构", text("show_needs_title"));
		// Lets the course page finish loading before the test ends and Host closes.
		host.settle(1500);
	}

	@Test
	public void coursewareCatalogueJoinsRefusesAndOpens() {
		signIn();
		host.click("课件");
		int list = Host.id("fragment_courseware_area_list_view");
		host.waitFor("courseware", 10, () -> rows(list) == 3);
		// Joining free courseware 16 records the join and shows the row's progress view.
		host.click(row(list, "营销案例（课件）").findViewById(Host.id("course_ware_jia_ru")));
		host.waitFor("joined", 10, () -> CourseApi.isJoined(user, "16")
				&& row(list, "营销案例（课件）").findViewById(Host.id("course_ware_jing_du")).isShown());
		host.click(row(list, "统计学（课件）").findViewById(Host.id("course_ware_jia_ru")));
		// Paid courseware cannot be joined from its row.
		toast("收费课程，请先购买");
		host.item(list, position(list, "管理学原理（课件）"));
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		assertEquals("管理学原理（课件）", text("show_needs_title"));
	}

	@Test
	public void courseListFiltersByCategoryAndSorts() {
		signIn();
		// showCategory academy with id 1 lists that academy's courses under its name.
		open(NDCourseListActivity.class, "shownative:[\"showCourseList\",{\"showCategory\":\"academy\",\"id\":\"1\",\"academyName\":\"计算机学院\"}]");
		assertEquals("计算机学院", text("tv_above_title"));
		int list = Host.id("fragment_course_list_view");
		host.waitFor("first page", 10, () -> rows(list) == 10);
		loadMore(list);
		// After the last page loads, the footer text switches to the all-loaded message.
		host.waitFor("all loaded", 10, () -> host.shows(Host.id("auto_list_footer_text")) && "已加载全部".equals(text("auto_list_footer_text")));
		assertTrue(row(list, "统计学（课件）").findViewById(Host.id("ppt_course")).isShown());
		host.click(Host.id("imageview_above_category"));
		// The category menu item's text starts with two tabs, so the click matches it exactly.
		host.click("\t\tJava");
		host.waitFor("Java courses", 10, () -> rows(list) == 6);
		host.click(Host.id("imageview_above_more"));
		host.click("评价最高");
		// Position 1 is the first course row.
		host.waitFor("best rated first", 10, () -> ((course) ((ListView) host.view(list)).getItemAtPosition(1)).getTitle().equals("算法设计与分析"));
	}

	@Test
	public void applyForAPaidCourseChecksTheForm() {
		signIn();
		// A Java category link with an empty academyId gives the same six courses.
		open(NDCourseListActivity.class, "shownative:[\"showCourseList\",{\"academyId\":\"\",\"id\":\"11\",\"name\":\"Java\"}]");
		int list = Host.id("fragment_course_list_view");
		host.waitFor("Java courses", 10, () -> rows(list) == 6);
		// Course 8 is paid, so the join button opens an application form instead of joining.
		host.click(row(list, "算法设计与分析").findViewById(Host.id("video_course_item_joinlearn")));
		host.type(Host.id("etname"), "");
		host.click(Host.id("continue_tv"));
		// An empty name sets a field error and sends nothing.
		assertTrue(((EditText) host.view(Host.id("etname"))).getError() != null);
		host.type(Host.id("etname"), "李同学");
		host.type(Host.id("etmobilenum"), "12345");
		host.click(Host.id("continue_tv"));
		assertTrue(((EditText) host.view(Host.id("etmobilenum"))).getError() != null);
		// Neither invalid form reached the server.
		assertNull(CourseApi.application(user, "8"));
		host.type(Host.id("etmobilenum"), "13912345678");
		host.click(Host.id("continue_tv"));
		// Waits for the application to reach the server and the form to close.
		host.waitFor("applied", 10, () -> CourseApi.application(user, "8") != null && !host.shows(Host.id("continue_tv")));
		Map<String, String> form = CourseApi.application(user, "8");
		assertEquals("李同学", form.get("showName"));
		assertEquals("13912345678", form.get("mobileNo"));
		// The row's state label changes to under review, and tapping join again opens no second
		// form.
		host.waitFor("row approving", 10, () -> "申请审核中".equals(((TextView) row(list, "算法设计与分析")
				.findViewById(Host.id("video_course_item_coueseState"))).getText().toString()));
		host.click(row(list, "算法设计与分析").findViewById(Host.id("video_course_item_joinlearn")));
		assertFalse("a second form", host.shows(Host.id("etname")));
	}

	@Test
	public void catalogueRowUnderReviewOpensNoSecondForm() {
		signIn();
		host.click("视频课程");
		int list = Host.id("fragment_video_list_view");
		host.waitFor("first page", 10, () -> rows(list) == 10);
		// Same flow from the video catalogue, whose rows use the ids joinlearn and coueseState.
		host.click(row(list, "算法设计与分析").findViewById(Host.id("joinlearn")));
		host.type(Host.id("etname"), "李同学");
		host.type(Host.id("etmobilenum"), "13912345678");
		host.click(Host.id("continue_tv"));
		host.waitFor("row approving", 10, () -> !host.shows(Host.id("continue_tv")) && "申请审核中".equals(
				((TextView) row(list, "算法设计与分析").findViewById(Host.id("coueseState"))).getText().toString()));
		host.click(row(list, "算法设计与分析").findViewById(Host.id("joinlearn")));
		assertFalse("a second form", host.shows(Host.id("etname")));
	}

	@Test
	public void searchMyCoursesKeepsAndClearsHistory() {
		// Joins courses 1, 6 and 11, so my course list has three rows.
		signIn("1", "6", "11");
		open(NDMyCourseListActivity.class, "shownative:[\"showMyCourseList\",{}]");
		int mine = Host.id("fragment_my_course_video_list_view");
		host.waitFor("my courses", 10, () -> rows(mine) == 3);
		// Position 0 of my course list opens search rather than a course.
		host.item(mine, 0);
		host.waitFor("search", 10, () -> host.top() instanceof SearchActivity);
		int suggestions = Host.id("search_listview"), results = Host.id("result_listview");
		host.type(Host.id("search_content"), "数据");
		// Suggestions appear while typing; two courses match this text.
		host.waitFor("suggestions", 10, () -> host.shows(suggestions) && ((ListView) host.view(suggestions)).getCount() == 2);
		host.item(suggestions, position(suggestions, "数据库系统"));
		host.waitFor("the course", 10, () -> rows(results) == 1);
		// Position 1 is the single result row.
		host.item(results, 1);
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		assertEquals("数据库系统", text("show_needs_title"));
		host.settle(1500);
		host.back();
		// Text with no match empties the suggestions.
		host.type(Host.id("search_content"), "无此课程");
		host.waitFor("no suggestion", 10, () -> ((ListView) host.view(suggestions)).getCount() == 0);
		// Empty text brings back the saved history in the suggestion list.
		host.type(Host.id("search_content"), "");
		host.waitFor("history", 10, () -> ((ListView) host.view(suggestions)).getCount() == 2);
		host.item(suggestions, position(suggestions, "数据库系统"));
		// Picking a history entry puts it back in the search box and runs the search.
		host.waitFor("its results", 10, () -> rows(results) == 1 && "数据库系统".equals(text("search_content")));
		assertEquals(1, position(results, "数据库系统"));
		host.back();
		host.item(mine, 0);
		// History survives leaving and reopening search.
		host.waitFor("history kept", 10, () -> host.top() instanceof SearchActivity && ((ListView) host.view(suggestions)).getCount() == 2);
		// Clicking the entry whose text is empty clears the history.
		host.item(suggestions, position(suggestions, ""));
		host.waitFor("cleared", 10, () -> ((ListView) host.view(suggestions)).getCount() == 0);
		// Clearing stores an empty string under history rather than removing the key, since the
		// default of null is not returned.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("history", 0).getString("history", null));
		// the next search is saved alone
		host.type(Host.id("search_content"), "数据");
		((EditText) host.view(Host.id("search_content"))).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("数据", RuntimeEnvironment.getApplication().getSharedPreferences("history", 0).getString("history", null));
	}

	@Test
	public void coursePageShowsPriceAndJoinsOrRefuses() {
		signIn();
		coursePage("2");
		// Course 2 shows both its price and its original price.
		assertEquals("￥99.00", text("course_price"));
		assertEquals("¥199.00", text("original_price"));
		assertTrue(host.shows(Host.id("course_buy")) && host.shows(Host.id("class_info")));
		host.back();
		coursePage("17");
		// Course 17 is full, so joining from its page is refused.
		host.click(Host.id("course_join"));
		toast("课程人数已满");
		host.back();
		coursePage("9");
		// Course 9 is free and can be joined from its page.
		assertEquals("免费", text("course_price"));
		host.click(Host.id("course_join"));
		toast("报名成功");
		// Once joined, the user tools show, class info hides, and this course has no vote row.
		assertTrue(CourseApi.isJoined(user, "9") && host.shows(Host.id("user_tools")) && !host.shows(Host.id("class_info")));
		assertFalse(host.shows(Host.id("vote_rll")));
		host.click(Host.id("practice_rll"));
		host.waitFor("practice page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		// The practice and materials rows open H5 pages, each with its own router.
		assertEquals("showCategoryList:testPaper", host.top().getIntent().getStringExtra("router"));
		host.back();
		host.click(Host.id("courseware_rll"));
		host.waitFor("materials page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		assertEquals("showCourseAnnex", host.top().getIntent().getStringExtra("router"));
	}

	@Test
	public void coursePageComesBackFromSavedState() {
		signIn("1");
		// The intent of a normally opened page is reused to build a second page.
		Intent intent = coursePage("1").getIntent();
		// the course page recreated from its saved state, as after its process was ended in the background
		ActivityController<ShowNeedActivity> page = Robolectric.buildActivity(ShowNeedActivity.class, intent).setup();
		host.settle(1500);
		page.recreate();
		host.settle(1500);
		// Passes when building, recreating and tearing down the page raise nothing.
		page.pause().stop().destroy();
	}

	@Test
	public void introductionShowsAboutAndTakesOneVote() {
		signIn("2");
		coursePage("2");
		// The about HTML is loaded with loadDataWithBaseURL, so the wait checks that call rather
		// than a url.
		host.waitFor("about", 10, () -> shadowOf((WebView) host.top().findViewById(Host.id("webView_courseAbout")))
				.getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) host.top().findViewById(Host.id("webView_courseAbout"))).getLastLoadDataWithBaseURL().data.contains("数据清洗"));
		// The server's count for course 2 under vote2026, read before voting.
		int votes = CourseApi.voteCount("vote2026", "2");
		host.waitFor("vote row", 10, () -> host.shows(Host.id("vote_rll")));
		assertEquals("投一票（共" + votes + "票）", text("voteNum_tv"));
		host.click(Host.id("vote_rll"));
		// The label switches to voted, with the count one higher.
		host.waitFor("voted", 10, () -> ("已投票（共" + (votes + 1) + "票）").equals(text("voteNum_tv")));
		host.click(Host.id("vote_rll"));
		host.settle(500);
		// A second tap adds no vote on the server.
		assertEquals(votes + 1, CourseApi.voteCount("vote2026", "2"));
	}

	@Test
	public void chaptersMarkTrialsAndRefuseLockedLessons() {
		signIn();
		coursePage("2");
		host.click("章节");
		int list = Host.id("chaper_list_view");
		host.waitFor("chapters", 10, () -> host.shows(list) && ((ListView) host.view(list)).getCount() == 3);
		ListView l = host.view(list);
		// Child 1 carries the trial mark; child 2 does not.
		assertTrue(l.getChildAt(1).findViewById(Host.id("lesson_try")).isShown());
		assertFalse(l.getChildAt(2).findViewById(Host.id("lesson_try")).isShown());
		host.item(list, 2);
		// A locked lesson of a course not yet joined asks the user to enroll first.
		toast("请先报名课程!");
		// Applies through the server, as the user's pages would, without using the form.
		portal("course_student_study_apply", "courseId=2&showName=李同学&mobileNo=13912345678");
		host.back();
		// Reopened so the page reads the new pending state.
		coursePage("2");
		host.click("章节");
		host.waitFor("chapters", 10, () -> host.shows(list) && ((ListView) host.view(list)).getCount() == 3);
		host.item(list, 2);
		toast("学习申请正在审核中");
	}

	@Test
	public void coursewareLessonShowsItsPagesInTurn() {
		signIn();
		coursePage("4");
		host.click("章节");
		// Item 1 of course 4 is a courseware lesson, opened as page images.
		host.item(Host.id("chaper_list_view"), 1);
		host.waitFor("the lesson's pages", 10, () -> host.top() instanceof ShowPptActivity);
		assertEquals("计划与组织", text("textview_details_title"));
		ViewPager pager = host.view(Host.id("ppt_pager"));
		host.waitFor("first page drawn", 10, () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// Two pages; one swipe moves to the second.
		assertEquals(2, pager.getAdapter().getCount());
		host.swipe(Host.id("ppt_pager"));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void myCoursesResumeAndSaveTheLastLesson() {
		signIn("1", "4", "5");
		// Stores lesson 1001 at 30 seconds as course 1's last position.
		portal("my_course_lesson_position_update", "courseId=1&lessonId=1001&position=30");
		open(NDMyCourseListActivity.class, "shownative:[\"showMyCourseList\",{}]");
		int video = Host.id("fragment_my_course_video_list_view");
		// The video tab shows a single row.
		host.waitFor("my video courses", 10, () -> rows(video) == 1);
		host.pull(video);
		// After the refresh, the row shows progress at chapter 1 section 1, taken from the stored
		// position.
		host.waitFor("refreshed", 10, () -> rows(video) == 1 && host.describe().contains("已学至第1章第1节"));
		host.item(video, 1);
		// The course page opens at the saved lesson.
		host.waitFor("resumed at the last lesson", 10, () -> host.top() instanceof ShowNeedActivity
				&& "1001".equals(((ShowNeedActivity) host.top()).getLessonId()));
		host.click("章节");
		host.waitFor("chapters", 10, () -> host.shows(Host.id("chaper_list_view")));
		// Playing item 4 moves the last lesson on; the server then reports lesson 1003.
		host.item(Host.id("chaper_list_view"), 4);
		host.settle(1500);
		host.back();
		host.waitFor("row moved on", 10, () -> host.top() instanceof NDMyCourseListActivity
				&& host.describe().contains("已学至第2章第1节"));
		assertTrue(portal("my_course_lesson_position_last", "courseId=1").contains("\"id\":\"1003\""));
		host.click(Host.id("my_course_tab_ware"));
		int ware = Host.id("fragment_my_course_ware_list_view");
		host.waitFor("my courseware", 10, () -> rows(ware) == 1);
		host.item(ware, 1);
		// A courseware row opens its first lesson's pages at once, with the course page
		// underneath.
		host.waitFor("its first lesson's pages over the course page", 10, () -> host.top() instanceof ShowPptActivity);
		host.back();
		assertEquals("管理学原理（课件）", text("show_needs_title"));
	}
}
