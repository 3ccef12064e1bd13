/*
 * Drives the app end to end on a simulated device to check lesson downloads, from course-page
 * picks through the download queue into video files and database rows. Each test starts in
 * device(), which empties the video folder and sets the card's size, and ends in close(), which
 * resets the DownloadApi statics and closes the host. The helpers network() and card() send the
 * system broadcasts the app reacts to. The helpers rows(), downloaded() and finished() read the
 * download table through the content provider, so assertions see what the app stored and not its
 * in-memory state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.ui.DownloadSectionsActivity;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.OfflineLocalPlayActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.db.DBCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import host.DownloadApi;
import host.Host;
import host.User;

/**
 * Downloads, from the app's start: lessons picked on the course page go through the queue into
 * files and rows; my downloads and the sections screen show and manage them; the queue follows
 * the network; play quotas are synced with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Section ids of the course's lessons, as keys of the download rows and of
	 * NDManger.mDownloadTasks; PLAIN, HLS and VID also appear in the downloaded file names the
	 * tests check.
	 */
	private static final int PLAIN = 1001, HLS = 1002, VID = 1003, PPT = 1004, LIMITED = 6002;

	/**
	 * One host per test instance; close() closes it, so no screen or connection carries over to
	 * the next test.
	 */
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	private User user;

	@Before
	public void device() {
		// a fresh device: no video files yet; a 100 MB card with 75 MB free (4096-byte blocks)
		delete(new File(Contants.VIDEO_PATH));
		new File(Contants.VIDEO_PATH).mkdirs();
		// Free and available block counts are equal, so either StatFs reading gives 19200 × 4096
		// bytes = 75 MB free of 25600 × 4096 bytes = 100 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 19200, 19200);
	}

	@After
	public void close() {
		// These DownloadApi fields are static and outlive the test instance, so they go back to
		// the values every test starts from: no throttle value, transfers not held, Range
		// honoured.
		DownloadApi.rate = 0;
		DownloadApi.hold = false;
		DownloadApi.ranges = true;
		host.close();
	}

	/**
	 * Depth-first, so each directory is already empty when its own delete() runs; a missing path
	 * gives null children and a delete that does nothing.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The device's network changes, and Android tells the app (a sticky CONNECTIVITY_ACTION). */
	private void network(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// Only the mobile network gets an extra-info string, which is the one difference the app
		// sees between the two connection types built here.
		if (type == ConnectivityManager.TYPE_MOBILE) {
			shadowOf(info).setExtraInfo("cmnet");
		}
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// Sticky, so a receiver registered after this call still gets the last connectivity state;
		// the 300 ms settle lets the app act on it before the caller goes on.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle(300);
	}

	/** The storage card is removed or mounted, and Android tells the app. */
	private void card(String action) {
		app.sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
		host.settle(300);
	}

	/** The queue has stopped its download: a paused queue's thread ends after the task it ran. */
	private void stopped() {
		DownloadQueue queue = DownloadQueue.getInstance();
		// The queue is a Thread, and TERMINATED means its run loop has returned, so no byte can be
		// written after this wait.
		host.waitFor("the download stopped", 10, () -> queue.getState() == Thread.State.TERMINATED);
	}

	/** The download of the plain lesson stops and stands still; its size. */
	private long stands() {
		// Reading the size only after the thread ended, then again 2 s later, proves the transfer
		// stopped and did not just slow down.
		stopped();
		long size = downloaded(PLAIN);
		host.settle(2000);
		assertEquals(size, downloaded(PLAIN));
		return size;
	}

	/** A fresh user, signed in, joins the catalogue's course at this row and is on its page. */
	private void coursePage(int row) {
		// A fresh user each time, so no course join or quota from an earlier test shows up in this
		// one.
		user = host.server().state.newUser();
		host.signedIn(user);
		openCourse(row);
	}

	private void openCourse(int row) {
		host.click("视频课程");
		host.waitFor("catalogue", 10, () -> host.describe().contains("Java 程序设计入门"));
		host.item(Host.id("fragment_video_list_view"), row);
		// The 20 s allows for the course page loading its data; the 1.5 s settle after it lets the
		// download button become usable.
		host.waitFor("course page", 20, () -> host.top() instanceof ShowNeedActivity);
		host.settle(1500);
	}

	/** Picks these rows of the course's download list and starts the download. */
	private void pick(int... rows) {
		host.click(Host.id("download_rll"));
		host.waitFor("download list", 10, () -> host.shows(Host.id("download_tv")));
		for (int row : rows) {
			// Rows are list positions, chapter headers included, so callers skip the header rows
			// of the course.
			host.item(Host.id("chaper_list_view"), row);
		}
		host.click(Host.id("download_tv"));
		// Closing the list is the sign that the picks were handed to the app.
		host.waitFor("the list closed", 5, () -> !host.shows(Host.id("download_tv")));
	}

	/** From the main screen: settings tab, my downloads. */
	private void myDownloads() {
		host.click("我的");
		host.click(Host.id("my_down_load_layout"));
		host.waitFor("my downloads", 10, () -> host.top() instanceof NDDownloadActivity);
		host.settle(800);
	}

	/** From my downloads: the sections of its first course. */
	private void sections() {
		host.waitFor("a course", 10, () -> ((ListView) host.view(Host.id("pull_refresh_list"))).getChildCount() > 0);
		host.item(Host.id("pull_refresh_list"), 0);
		host.waitFor("sections", 10, () -> host.top() instanceof DownloadSectionsActivity);
		host.settle(500);
	}

	/** sectionId → {fileSize, downloadSize, courseQ, lessonQ, playcount} of the download rows. */
	private Map<Integer, long[]> rows() {
		Map<Integer, long[]> rows = new HashMap<Integer, long[]>();
		Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				DBCommon.DownloadColumns.projects, null, null, null);
		while (c.moveToNext()) {
			long[] r = new long[5];
			String[] columns = { "fileSize", "downloadSize", "courseQ", "lessonQ", "playcount" };
			for (int i = 0; i < r.length; i++) {
				// The columns[] order fixes the meaning of each index: 0 fileSize, 1 downloadSize,
				// 2 courseQ, 3 lessonQ, 4 playcount.
				r[i] = c.getLong(c.getColumnIndex(columns[i]));
			}
			rows.put(c.getInt(c.getColumnIndex("sectionId")), r);
		}
		c.close();
		return rows;
	}

	private long downloaded(int sectionId) {
		long[] r = rows().get(sectionId);
		// −1 marks a lesson with no row, so a "> 0" wait cannot pass before the row exists.
		return r == null ? -1 : r[1];
	}

	private boolean finished(int sectionId) {
		long[] r = rows().get(sectionId);
		// fileSize must be above zero, so a new row with both sizes still 0 does not count as
		// finished.
		return r != null && r[0] > 0 && r[1] == r[0];
	}

	/** The level of a section row's control icon: 0 waiting, 1 paused, 2 downloading. */
	private int control(int row) {
		ListView list = host.view(Host.id("mListView"));
		// A ListView only holds views for rows on screen, so the row must be visible; child 0 is
		// the first visible row, not list row 0.
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		return ((ImageView) v.findViewById(Host.id("download_controll"))).getBackground().getLevel();
	}

	private static File video(String name) {
		return new File(Contants.VIDEO_PATH, name);
	}

	@Test
	public void pickedLessonsOfEveryKindDownload() {
		network(ConnectivityManager.TYPE_WIFI);
		coursePage(1);
		// course 1's list: chapter, plain mp4, "VID-" hls, chapter, cloud vid, ppt
		pick(1, 2, 4, 5);
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		host.waitFor("three downloads", 60, () -> finished(PLAIN) && finished(HLS) && finished(VID));
		// The plain lesson's file is its whole 20480 bytes, and the row's fileSize agrees.
		assertEquals(20480, video("1001.mp4").length());
		assertEquals(20480, rows().get(PLAIN)[0]);
		assertTrue(video("VID-1002-a-b.m3u8").isFile());
		// The HLS lesson leaves a playlist file and a folder of the same name holding 9 entries.
		assertEquals(9, new File(Contants.VIDEO_PATH, "VID-1002-a-b").list().length);
		// The cloud lesson's file is 2 × 40960 = 81920 bytes.
		assertEquals(2 * 40960, video("c0ffee0001_1.mp4").length());
		// the ppt lesson has nothing to fetch: its download fails, and its row stays
		host.waitFor("the failed one", 10, () -> !NDManger.mDownloadTasks.get(PPT).getNode().isDownloadOver()
				&& DownloadQueue.getInstance().getFailedTaskQueue().size() == 1);
		assertTrue(rows().containsKey(PPT));
	}

	@Test
	public void mobileDataRefusesDownloads() {
		network(ConnectivityManager.TYPE_MOBILE);
		coursePage(1);
		pick(1);
		// Only the absence of the queued toast is checked, together with no task and no row, so
		// the refusal is seen in the app's state.
		assertNotEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertTrue(NDManger.mDownloadTasks.isEmpty());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void myDownloadsListCoursesAndStorage() {
		network(ConnectivityManager.TYPE_WIFI);
		user = host.server().state.newUser();
		host.signedIn(user);
		myDownloads();
		host.viewWithText("还没有下载的课程");
		host.viewWithText("已用25.00MB，剩余75.00MB");
		// 25 MB used of 100 MB is a quarter, so the used bar is a quarter of the device width.
		assertEquals(NDResolution.getInstance(app).getDevWidth(app) / 4, host.view(Host.id("used_img")).getLayoutParams().width);
		host.back();
		openCourse(1);
		// the server holds the transfer while the list is looked at
		DownloadApi.hold = true;
		pick(1, 2);
		host.waitFor("a download under way", 10, () -> DownloadQueue.getInstance().getDownloadingTask() != null);
		host.back();
		host.waitFor("main screen", 10, () -> host.top() instanceof NDMainActivity);
		myDownloads();
		host.waitFor("the course", 10, () -> host.describe().contains("Java 程序设计入门"));
		assertTrue(host.shows(Host.id("downloading_img")));
		// The count shown is the two lessons picked.
		assertEquals("2", ((TextView) host.view(Host.id("learnedcount_tv"))).getText().toString());
		DownloadApi.hold = false;
		host.waitFor("both downloaded", 30, () -> finished(PLAIN) && finished(HLS));
		// the list redraws its rows once, 5 s after it opened: opened again, it shows the finished rows
		host.back();
		myDownloads();
		// Leaving and opening my downloads again rebuilds the list from the finished rows.
		host.waitFor("list redrawn", 10, () -> !host.shows(Host.id("downloading_img"))
				&& host.describe().contains("50.00KB"));
		// the card fills up: the bar follows
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 12800, 12800);
		host.waitFor("the bar", 10, () -> host.describe().contains("已用50.00MB，剩余50.00MB"));
	}

	@Test
	public void sectionsPauseResumeDeleteAndPlay() {
		network(ConnectivityManager.TYPE_WIFI);
		coursePage(1);
		DownloadApi.rate = 1024;
		// the server holds the transfers until the sections are on screen
		DownloadApi.hold = true;
		pick(1, 4);
		host.back();
		myDownloads();
		sections();
		host.viewWithText("1-1 第一个程序");
		DownloadApi.hold = false;
		// Level 2 together with bytes on disk shows the first row is really transferring; the
		// throttle keeps it from finishing before the tap.
		host.waitFor("the mp4 downloading", 10, () -> control(0) == 2 && downloaded(PLAIN) > 0);
		host.item(Host.id("mListView"), 0);
		// Tapping a downloading row pauses it (level 1), and the queue moves on to the second
		// lesson.
		assertEquals(1, control(0));
		host.waitFor("the vid downloading", 10, () -> control(1) == 2);
		long paused = downloaded(PLAIN);
		host.settle(2000);
		assertEquals(paused, downloaded(PLAIN));
		host.item(Host.id("mListView"), 0);
		// A second tap puts the paused row back in the queue as waiting (level 0), not straight
		// into downloading, since the other lesson holds the queue.
		assertEquals(0, control(0));
		DownloadApi.rate = 0;
		host.waitFor("both downloaded", 30, () -> finished(PLAIN) && finished(VID));
		// resumed from where it stopped: the whole file once, and the row knows its full size
		assertEquals(20480, video("1001.mp4").length());
		assertEquals(20480, rows().get(PLAIN)[0]);

		// Edit mode, then select row 1 (the cloud lesson) and confirm; the delete removes the row,
		// its file and its list entry at once.
		host.click(Host.id("edit"));
		host.item(Host.id("mListView"), 1);
		host.click(Host.id("delete_tv"));
		host.viewWithText("确定删除选中的1个下载章节吗？");
		host.click(Host.id("continue_tv"));
		assertFalse(rows().containsKey(VID));
		assertFalse(video("c0ffee0001_1.mp4").exists());
		assertFalse(host.describe().contains("类与对象"));

		// After the delete, row 0 is the plain lesson, and tapping a finished row opens the
		// offline player on its file.
		host.item(Host.id("mListView"), 0);
		host.waitFor("offline player", 10, () -> host.top() instanceof OfflineLocalPlayActivity);
		assertEquals("1001.mp4", host.top().getIntent().getStringExtra("filename"));
	}

	@Test
	public void downloadsFollowNetworkAndRestart() {
		network(ConnectivityManager.TYPE_WIFI);
		coursePage(1);
		DownloadApi.rate = 1024;
		pick(1);
		host.waitFor("download going", 10, () -> downloaded(PLAIN) > 0);
		network(ConnectivityManager.TYPE_MOBILE);
		// Mobile data pauses the running download; stands() proves it and returns the size
		// reached.
		long paused = stands();
		network(ConnectivityManager.TYPE_WIFI);
		host.waitFor("download going on", 10, () -> downloaded(PLAIN) > paused);
		card(Intent.ACTION_MEDIA_REMOVED);
		// A removed card pauses the queue in the same way, and mounting it resumes from the size
		// reached.
		long removed = stands();
		card(Intent.ACTION_MEDIA_MOUNTED);
		host.waitFor("download going on", 10, () -> downloaded(PLAIN) > removed);

		// the app ends mid-download and starts again on mobile data: the unfinished download is
		// held back, and taken up when Wi-Fi comes, from a server that now ignores Range
		network(ConnectivityManager.TYPE_MOBILE);
		// The queue thread must have ended before the host closes, or it could write while the app
		// starts again.
		stopped();
		host.close();
		// onCreate() runs the application start-up again on the same database and files, which
		// sees the unfinished row on mobile data.
		app.onCreate();
		host.waitFor("the unfinished download held back", 10, () -> DownloadQueue.getInstance().getFailedTaskQueue()
				.contains(NDManger.mDownloadTasks.get(PLAIN)));
		// From here the server sends the whole file on every request, so the resume has to work
		// without a partial response.
		DownloadApi.ranges = false;
		network(ConnectivityManager.TYPE_WIFI);
		host.launch();
		host.waitFor("main screen", 30, () -> host.top() instanceof NDMainActivity);
		DownloadApi.rate = 0;
		host.waitFor("downloaded", 30, () -> finished(PLAIN));
		// Still 20480 bytes, so the full response did not get appended to the part already on
		// disk.
		assertEquals(20480, video("1001.mp4").length());
	}

	@Test
	public void lessonsPickedAgainOrWhilePausedDownloadOnce() {
		network(ConnectivityManager.TYPE_WIFI);
		coursePage(1);
		DownloadApi.rate = 1024;
		pick(1);
		host.waitFor("download going", 10, () -> downloaded(PLAIN) > 0);
		card(Intent.ACTION_MEDIA_REMOVED);
		// Removing the card stops the queue with the plain lesson unfinished, so it is still under
		// way when the list opens again.
		stopped();
		DownloadTask task = NDManger.mDownloadTasks.get(PLAIN);
		DownloadApi.rate = 0;
		// the lesson under way shows no checkbox: picking it again adds nothing
		pick(1, 2);
		// The same task instance, so the second pick did not make a duplicate task for the lesson.
		assertSame(task, NDManger.mDownloadTasks.get(PLAIN));
		card(Intent.ACTION_MEDIA_MOUNTED);
		host.waitFor("both downloaded", 30, () -> finished(PLAIN) && finished(HLS));
		assertEquals(20480, video("1001.mp4").length());
	}

	@Test
	public void quotaSyncWritesServerCountsBack() {
		network(ConnectivityManager.TYPE_WIFI);
		coursePage(4);
		// course 6: chapter, a free lesson, a lesson with 1 play left of the course's 3
		pick(2);
		host.waitFor("downloaded", 30, () -> finished(LIMITED));
		// The limited lesson's row starts with 1 play left.
		assertEquals(1, rows().get(LIMITED)[3]);
		// the offline player used the play, as it leaves the row after a play
		new NDDownloadService().updateUserQuotaByLId(LIMITED, 1, 3, 0, null, app);
		host.back();
		myDownloads();
		sections();
		host.item(Host.id("mListView"), 0);
		// With no plays left, tapping the section gives the used-up toast instead of the player.
		assertEquals("抱歉,本节播放次数已用完!", ShadowToast.getTextOfLatestToast());
		host.back();
		host.waitFor("my downloads", 10, () -> host.top() instanceof NDDownloadActivity);
		host.back();
		// Leaving my downloads triggers the sync; playcount 0 shows the local play count was sent
		// and cleared.
		host.waitFor("synced", 20, () -> rows().get(LIMITED)[4] == 0);
		int[] server = DownloadApi.quota(user, String.valueOf(LIMITED));
		assertEquals(0, server[1]);
		// After the sync both quotas on the row are the server's values, so the server is where
		// they come from.
		assertEquals(server[0], rows().get(LIMITED)[2]);
		assertEquals(server[1], rows().get(LIMITED)[3]);
	}
}
