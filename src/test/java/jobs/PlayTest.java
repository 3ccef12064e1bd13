/*
 * Robolectric tests of playback. Each test signs a fresh user in and reaches a course page through
 * the catalogue or a shownative link, then drives the player with clicks, swipes and raw touch
 * events. Playback moves forward by running the main looper's clock. Checks read the player's data
 * source, position and playing state, the toasts, PlayApi's records of finished lessons, play logs
 * and saved positions, and the download table through the content resolver. download switches the
 * device to Wi-Fi, downloads the chosen lessons and ends on the downloaded sections page, where
 * the offline tests pick up.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.zalbezo.needs.app.ui.DownloadSectionsActivity;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.OfflineLocalPlayActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.view.FullplayRadiosView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.db.DBCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.Host;
import host.PlayApi;
import host.User;

/** Playback: lessons on the course page, offline lessons from the downloads, the H5 page's inline video. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is set by coursePage or by the test itself. PlayApi keys its records as the user's id,
	 * then ":", then the lesson id.
	 */
	private User user;

	@After
	public void close() {
		host.close();
	}

	/** A fresh user on the page of this course of the catalogue (a free course is joined on the way). */
	private ShowNeedActivity coursePage(String title) {
		user = host.server().state.newUser();
		host.signedIn(user);
		open(title);
		return (ShowNeedActivity) host.top();
	}

	/** From the main screen: the catalogue, this course's row, its page. */
	private void open(String title) {
		host.click("视频课程");
		// The wait requires a position above 0. row gives -1 while the catalogue is hidden or the
		// title is not there yet.
		host.waitFor("catalogue", 10, () -> row(title) > 0);
		host.item(Host.id("fragment_video_list_view"), row(title));
		// More than one chapter entry means the page has loaded its chapter list, not only its
		// frame.
		host.waitFor("course page", 20, () -> host.top() instanceof ShowNeedActivity && host.shows(Host.id("chaper_list_view"))
				&& ((AdapterView<?>) host.view(Host.id("chaper_list_view"))).getCount() > 1);
	}

	private int row(String title) {
		if (!host.shows(Host.id("fragment_video_list_view"))) {
			return -1;
		}
		AdapterView<?> list = host.view(Host.id("fragment_video_list_view"));
		for (int i = 0; i < list.getCount(); i++) {
			// The instanceof check skips rows that hold no course item.
			if (list.getItemAtPosition(i) instanceof course && title.equals(((course) list.getItemAtPosition(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private IjkVideoView video() {
		return (IjkVideoView) host.top().findViewById(Host.id("videoview"));
	}

	private String source() {
		IjkVideoView v = video();
		// An empty string stands for "no player yet", so suffix checks simply fail instead of
		// throwing. The mobile-data test uses this to show that cancel created no source.
		return v == null || v.getMediaPlayer() == null ? "" : v.getMediaPlayer().getDataSource();
	}

	/** Waits until the player plays a source ending so. */
	private void playing(String end) {
		// The source must match and the player must be playing. A source that is only set, and not
		// yet prepared, does not count.
		host.waitFor("playing " + end, 20, () -> source().endsWith(end) && video().isPlaying());
	}

	/** Lets the player's clock run on. */
	private void advance(int seconds) {
		// Idling the main looper for this long moves the player's clock on. The short settle lets
		// the resulting UI work run.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		host.settle(100);
	}

	private int seconds() {
		// Integer division truncates: for example, 30999 ms gives 30.
		return video().getCurrentPosition() / 1000;
	}

	/** A finger drag across the view, from its middle by (dx, dy) in ten steps. */
	private void drag(View v, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		// There are ten MOVE events 10 ms apart, each at i/10 of the offset. For dx = 0 and dy =
		// -120, y rises 12 px per step, and UP comes at 110 ms at the full offset. A zero offset
		// acts as a tap.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		host.settle(100);
	}

	/** The device is on mobile data (the app warns before playing on it). */
	private void mobileData() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo("cmnet");
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void showController() {
		// A click on the video area toggles the controller, so it is clicked only when the
		// controller is hidden.
		if (!host.shows(Host.id("bottom_layout"))) {
			host.click(Host.id("video_layout"));
		}
	}

	/** Downloads these rows of the course page's download list, then opens my downloads at the course's sections. */
	private void download(int... rows) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// The sticky broadcast lets receivers registered later still see the switch to Wi-Fi.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.click(Host.id("download_rll"));
		host.waitFor("download list", 10, () -> host.shows(Host.id("download_tv")));
		// Rows are ticked in the chapter list while the download list is showing, then download_tv
		// starts them all.
		for (int row : rows) {
			host.item(Host.id("chaper_list_view"), row);
		}
		host.click(Host.id("download_tv"));
		host.back();
		host.waitFor("main screen", 10, () -> host.top() instanceof NDMainActivity);
		host.click("我的");
		host.click(Host.id("my_down_load_layout"));
		host.waitFor("a course", 10, () -> host.top() instanceof NDDownloadActivity
				&& ((ListView) host.view(Host.id("pull_refresh_list"))).getChildCount() > 0);
		host.item(Host.id("pull_refresh_list"), 0);
		host.waitFor("sections", 10, () -> host.top() instanceof DownloadSectionsActivity);
		// The wait lasts until no percentage is left anywhere on the screen, up to 30 s.
		host.waitFor("downloaded", 30, () -> !host.describe().contains("%"));
	}

	/** {lessonQ, playcount} of the download row of this lesson. */
	private long[] localQuota(int lessonId) {
		Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				DBCommon.DownloadColumns.projects, "sectionId=" + lessonId, null, null);
		c.moveToFirst();
		// Index 0 is lessonQ and index 1 is playcount.
		long[] q = { c.getLong(c.getColumnIndex("lessonQ")), c.getLong(c.getColumnIndex("playcount")) };
		c.close();
		return q;
	}

	/**
	 * Job 1: on mobile data the warning first (cancel plays nothing); intro, lesson (its quota report waits
	 * for its tenth), insert, end screen, "finished" reported, replay.
	 */
	@Test
	public void introMainInsertThenEndScreenAndReplay() {
		user = host.server().state.newUser();
		host.signedIn(user);
		mobileData();
		host.link("shownative:[\"showRecommendCourse\",{\"id\":\"2\",\"title\":\"Python 数据分析\",\"type\":\"video\","
				+ "\"price\":\"99.00\",\"oldprice\":\"199.00\",\"iJoined\":\"0\",\"studentNum\":\"80\",\"rating\":\"4.8\"}]");
		host.waitFor("course page", 20, () -> host.top() instanceof ShowNeedActivity && host.describe().contains("读取数据"));
		host.click(Host.id("videoPlay"));
		// Cancelling the mobile-data warning must leave no source. The second try continues past
		// it.
		host.click(Host.id("cancle_tv"));
		host.settle(1000);
		assertEquals("", source());
		host.click(Host.id("videoPlay"));
		host.click(Host.id("continue_tv"));
		playing("/media/intro.mp4");
		host.settle(1500);
		// Five seconds of the clock end the intro, and the lesson follows.
		advance(5);
		playing("/media/2001.mp4");
		host.settle(3000);
		// The intro's quota report is in; the lesson's waits for a tenth of its 80 s.
		assertEquals("1", ((ShowNeedActivity) host.top()).getCurrentPlayingSection().getLessonQ());
		advance(80);
		playing("/media/insert.mp4");
		advance(5);
		host.waitFor("end screen", 10, () -> host.shows(Host.id("next_or_replay_or_back")));
		// The finished report is keyed by the user and the lesson, 2001.
		assertTrue(PlayApi.finished.contains(user.id + ":2001"));
		host.click(Host.id("play_replay"));
		// Replay starts again from the intro, not from the lesson.
		playing("/media/intro.mp4");
	}

	/** Job 2 and the next lesson: pause holds the clock, swipe and bar seek, a vertical swipe raises the volume, next plays lesson 2. */
	@Test
	public void pauseSeekVolumeAndNextLesson() {
		coursePage("Java 程序设计入门");
		playing("/media/1001.mp4");
		showController();
		host.click(Host.id("mediacontroller_play_pause"));
		assertFalse(video().isPlaying());
		int at = video().getCurrentPosition();
		advance(10);
		// While paused, ten seconds of the clock leave the position exactly where it was.
		assertEquals(at, video().getCurrentPosition());
		showController();
		host.click(Host.id("mediacontroller_play_pause"));
		assertTrue(video().isPlaying());

		advance(40);
		int before = seconds();
		host.swipe(Host.id("videoview"));
		// The swipe on the video seeks back between 10 and 30 s, both exclusive. For example, from
		// 40 s it must land above 10 and below 30.
		assertTrue(before + " -> " + seconds(), seconds() < before - 10 && seconds() > before - 30);

		showController();
		host.swipe(Host.id("seekbar"));
		// A seek-bar swipe to 10% lands at 12 s or less.
		assertTrue("bar to 10%: " + seconds(), seconds() <= 12);

		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A drag 120 px upward on the video raises the music stream's volume.
		drag(video(), 0, -120);
		assertTrue(volume + " -> " + audio.getStreamVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

		advance(60);
		host.waitFor("end screen", 10, () -> host.shows(Host.id("play_next")));
		host.click(Host.id("play_next"));
		// The next lesson, 1002, is an HLS source that starts at its first level.
		playing("/media/hls/VID-1002-a-b/1.m3u8");
	}

	/** Job 2: a live source shows its label and refuses a seek with its message. */
	@Test
	public void liveSourceRefusesSeeking() {
		ShowNeedActivity page = coursePage("数据结构");
		playing("/media/6001.mp4");
		// Chapter row 3 of this course is a live source, which the label then shows as "直播".
		host.item(Host.id("chaper_list_view"), 3);
		playing("/media/live/6003.m3u8");
		assertEquals("直播", ((TextView) page.findViewById(Host.id("ratio_list"))).getText().toString());
		advance(5);
		int at = video().getCurrentPosition();
		host.swipe(Host.id("videoview"));
		assertEquals("直播课程不支持进度调节!", ShadowToast.getTextOfLatestToast());
		// A refused seek leaves the position where it was or further on, never earlier.
		assertTrue(video().getCurrentPosition() >= at);
	}

	/** Job 2: leaving the page right after choosing a lesson (before it is prepared). */
	@Test
	public void leaveRightAfterChoosingALesson() {
		coursePage("Java 程序设计入门");
		playing("/media/1001.mp4");
		AdapterView<?> list = host.view(Host.id("chaper_list_view"));
		// getChildAt counts only visible children, so the first visible position is subtracted to
		// reach the child for position 2.
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, list.getItemIdAtPosition(2));
		host.back();
		host.waitFor("main screen", 10, () -> host.top() instanceof NDMainActivity);
		// The test passes if nothing fails while the lesson finishes loading after the page is
		// gone.
		host.settle(500);
	}

	/** Job 2: full screen, another section from its list, a resolution from the levels the source has (kept position), back;
	 * a list of two levels opens while the third is shown. */
	@Test
	public void fullScreenOtherSectionAndResolution() {
		ShowNeedActivity page = coursePage("Java 程序设计入门");
		playing("/media/1001.mp4");
		showController();
		host.click(Host.id("full_screen"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		// In full screen, the page's top bar is hidden.
		assertFalse(host.shows(Host.id("show_needs_top")));

		showController();
		host.click(Host.id("section_list"));
		// Position 1 of the full-screen section list is lesson 1002.
		host.item(Host.id("listview"), 1);
		playing("/media/hls/VID-1002-a-b/1.m3u8");
		assertEquals("1002", page.getLessonId());

		advance(30);
		showController();
		host.click(Host.id("ratio_list"));
		host.item(Host.id("listview"), 1);
		// Position 1 of the resolution list switches the HLS source to level 2.
		playing("/media/hls/VID-1002-a-b/2.m3u8");
		assertEquals("高清", ((TextView) page.findViewById(Host.id("ratio_list"))).getText().toString());
		// The switch keeps the position: at least the 30 s played before it.
		assertTrue("resumed at " + seconds(), seconds() >= 30);

		// Back leaves full screen first, and the page stays open.
		host.back();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertTrue(host.shows(Host.id("show_needs_top")));
		// A list of two levels opens while the third is shown.
		assertEquals(2, ((ListView) new FullplayRadiosView(app, "超清", 2).findViewById(Host.id("listview"))).getCount());
	}

	/**
	 * Jobs 1 and 3: a lesson with one play left is reported after a tenth, the list and the download row
	 * take the quota, the next play is refused; the play log is kept; a lesson not downloaded then plays online.
	 */
	@Test
	public void quotaReportedAfterATenthThenSpent() {
		coursePage("数据结构");
		playing("/media/6001.mp4");
		download(2);
		// Two backs leave the downloads pages for the main screen, where open starts again.
		host.back();
		host.back();
		open("数据结构");
		ShowNeedActivity page = (ShowNeedActivity) host.top();
		host.item(Host.id("chaper_list_view"), 2);
		// The downloaded lesson plays from the local file, not from the server.
		playing(Contants.VIDEO_PATH + "/6002.mp4");
		// The server's count falls to 0 after a tenth of the play, and the download row gets the
		// same count.
		host.waitFor("quota reported", 10, () -> "0".equals(page.getCurrentPlayingSection().getLessonQ()));
		assertEquals(0, localQuota(6002)[0]);
		host.item(Host.id("chaper_list_view"), 2);
		assertEquals("抱歉,本节播放次数已用完!", ShadowToast.getTextOfLatestToast());
		boolean logged = false;
		for (Map<String, String> log : PlayApi.logs.values()) {
			// Every log is scanned. One of them must be for lesson 6002 with this key and a stop
			// time of "-1".
			logged |= "6002".equals(log.get("lessonId")) && "media.play.flowrec".equals(log.get("key")) && "-1".equals(log.get("stopTime"));
		}
		assertTrue(logged);
		host.item(Host.id("chaper_list_view"), 1);
		// Lesson 6001 was not downloaded, so it plays online.
		playing("/media/6001.mp4");
	}

	/** Job 4: the second a user leaves at is saved (seconds), logged, and played from when the user comes back. */
	@Test
	public void leaveAndComeBackToTheSavedPosition() {
		coursePage("Java 程序设计入门");
		playing("/media/1001.mp4");
		advance(30);
		host.click(Host.id("bottom_bar_back_normal"));
		host.waitFor("main screen", 10, () -> !(host.top() instanceof ShowNeedActivity));
		int saved = Integer.parseInt(PlayApi.positions.get(user.id + ":1001"));
		// The position is saved in seconds: the 30 played plus a little settling time, so from 30
		// up to 32.
		assertTrue("saved " + saved, saved >= 30 && saved < 33);
		boolean ended = false;
		for (Map<String, String> log : PlayApi.logs.values()) {
			// String.valueOf turns a missing lastPosition into "null", so the check fails instead
			// of throwing.
			ended |= user.id.equals(log.get("uid")) && String.valueOf(log.get("lastPosition")).startsWith(saved + "");
		}
		assertTrue("the end of the play is logged", ended);
		open("Java 程序设计入门");
		host.waitFor("play button", 10, () -> host.shows(Host.id("videoPlay")));
		host.click(Host.id("videoPlay"));
		playing("/media/1001.mp4");
		// Playing again resumes at exactly the saved second.
		assertEquals(saved, seconds());
	}

	/** Job 6: back on a page with no video closes it; the page's showLiveVideo plays the lesson inline, full screen and back;
	 * after the controller's back in portrait, back closes the page. */
	@Test
	public void h5PageShowsTheInlineVideo() {
		coursePage("Java 程序设计入门");
		host.click(Host.id("courseware_rll"));
		host.waitFor("web page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		// A web page with no video closes on the first back.
		host.back();
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		host.click(Host.id("courseware_rll"));
		host.waitFor("web page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		host.link("shownative:[\"showLiveVideo\",{\"id\":\"1001\",\"title\":\"第一个程序\",\"mediaUri\":\""
				+ host.server().state.url("/media/1001.mp4") + "\"}]");
		playing("/media/1001.mp4");
		// A drag with no offset acts as a tap, which shows the inline controller with its title.
		drag(video(), 0, 0);
		assertEquals("第一个程序", ((TextView) host.view(Host.id("ndmc_title"))).getText().toString());
		host.click(Host.id("ndmc_fullscreen"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
		// Back leaves full screen first, and the web page stays.
		host.back();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
		assertTrue(host.top() instanceof NDShowHtmlActivity);
		host.click(Host.id("ndmc_back"));
		// The controller's back leaves the inline video; then back closes the web page.
		host.back();
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
	}

	/** Job 5: a downloaded file, HLS lesson and cloud vid play offline, the player prepared (seek scale per mille). */
	@Test
	public void downloadedFileM3u8AndVidPlayOffline() {
		coursePage("Java 程序设计入门");
		download(1, 2, 4);
		// Sections list in the order of rows 1, 2 and 4, so row 0 of mListView is the first
		// source.
		String[] sources = { "/1001.mp4", "/VID-1002-a-b.m3u8", "/c0ffee0001_1.mp4" };
		for (int row = 0; row < sources.length; row++) {
			host.item(Host.id("mListView"), row);
			host.waitFor("offline player", 10, () -> host.top() instanceof OfflineLocalPlayActivity);
			playing(Contants.VIDEO_PATH + sources[row]);
			// The offline player's seek bar runs from 0 to 1000.
			assertEquals(1000, ((SeekBar) host.top().findViewById(Host.id("seekbar"))).getMax());
			host.back();
			host.waitFor("sections", 10, () -> host.top() instanceof DownloadSectionsActivity);
		}
	}

	/** Job 5: the offline player recreated (the device turned) holds one player. */
	@Test
	public void offlinePlayerRecreatedOnce() {
		ActivityController<OfflineLocalPlayActivity> c = Robolectric.buildActivity(OfflineLocalPlayActivity.class,
				new Intent(app, OfflineLocalPlayActivity.class).putExtra("id", "1001").putExtra("filename", "1001.mp4")).setup();
		c.recreate();
		// After recreate, the frame must hold exactly one player view.
		assertEquals(1, ((ViewGroup) c.get().findViewById(Host.id("frame"))).getChildCount());
		// The activity is torn down here, so its player does not outlive the test.
		c.pause().stop().destroy();
	}

	/** Job 5: an offline play uses the local quota after a tenth; the spent lesson is then refused. */
	@Test
	public void offlinePlayUsesTheLocalQuota() {
		coursePage("数据结构");
		download(2);
		// Row 0 is the only downloaded section, lesson 6002.
		host.item(Host.id("mListView"), 0);
		host.waitFor("offline player", 10, () -> host.top() instanceof OfflineLocalPlayActivity);
		playing(Contants.VIDEO_PATH + "/6002.mp4");
		host.waitFor("quota used", 10, () -> localQuota(6002)[0] == 0);
		// The offline play uses up the local count and records one play in playcount.
		assertEquals(1, localQuota(6002)[1]);
		host.back();
		host.waitFor("sections", 10, () -> host.top() instanceof DownloadSectionsActivity);
		host.item(Host.id("mListView"), 0);
		assertEquals("抱歉,本节播放次数已用完!", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the user on the sections page.
		assertTrue(host.top() instanceof DownloadSectionsActivity);
	}
}
