/*
 * Drives the app under Robolectric against the server that Host starts, through sharing a course
 * and the app, paying for a course, the update check, the About screen and the H5 rows of the
 * settings tab. Each test signs a fresh user in through signedIn. That puts the app on the main
 * screen and also gives the test a token for making the same API calls an H5 page's script would
 * make. Since no page script runs, route feeds the page's native calls in by hand as shownative:
 * links. Results are read from toasts, the last ShareSDK log line, content resolver inserts and
 * ShopApi's order state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvodex.app.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalbezo.needs.app.ui.AboutActivity;
import com.zalbezo.needs.app.ui.NDShareActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import host.Host;
import host.ShopApi;
import host.User;

/** Share a course and the app, pay for a course, check for an update, About, the settings' H5 rows. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host, which close
	 * shuts down.
	 */
	private final Host host = new Host();
	/**
	 * Both are set by signedIn; until it runs, token is null and api would send the literal text
	 * "null".
	 */
	private User user;
	private String token;

	@After
	public void close() {
		// The paid answer is a static switch, so it is put back to unpaid here; otherwise a test
		// that set it would leave every later test paid.
		PayTask.setAnswerPaidForTest(false);
		host.close();
	}

	/** A fresh user signed in on the main screen. */
	private void signedIn() {
		// newUser makes the account on the server, host.signedIn puts the app on the main screen
		// as that user, and the extra signIn gives the test a token of its own for api.
		user = host.server().state.newUser();
		host.signedIn(user);
		token = host.server().state.signIn(user);
	}

	/** A server API call, as the H5 page's script makes it with the user's token. */
	private JsonObject api(String path, String query) throws Exception {
		// The query is appended as given, so callers pass it already encoded; for example, path
		// get/course with courseId=2 gives .../mapi_v1/get/course?token=T&courseId=2.
		URL url = new URL("http://" + host.server().address() + "/mapi_v1/" + path + "?token=" + token + "&" + query);
		// The answer must be a JSON object; any other top-level JSON makes getAsJsonObject throw.
		return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject();
	}

	/** The H5 page's call of a native route (Robolectric runs no script). */
	private void route(String router, JsonObject data) throws Exception {
		// The [router, data] array is built as text. URLEncoder uses form encoding, where a space
		// becomes +, so + is turned into %20; a literal + in the data is already %2B and is left
		// alone.
		host.link("shownative:" + URLEncoder.encode("[\"" + router + "\"," + data + "]", "UTF-8").replace("+", "%20"));
	}

	/** The paid course 2 opened from the home page, as its recommendation link does. */
	private void paidCoursePage() throws Exception {
		signedIn();
		// The recommendation route is fed in from the home web page, so that page must be on
		// screen first.
		host.waitFor("home page", 10, () -> host.shows(Host.id("homeWeb")));
		route("showRecommendCourse", api("get/course", "courseId=2"));
		host.waitFor("course page", 20, () -> host.top() instanceof ShowNeedActivity);
	}

	private void settingsRow(String id) {
		host.click("我的");
		host.click(Host.id(id));
	}

	/** What the last share handed to ShareSDK (its stand-in logs it). */
	private String shared() {
		// Only the newest line under the ShareSDK tag counts; with no line at all the result is
		// "", so a test that shared nothing fails its comparison.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	/**
	 * The expected log line for a platform and a course JSON, built from its title, shareUrl and
	 * middlePicture fields.
	 */
	private static String shareOf(String platform, JsonObject course) {
		return platform + " shared: title=" + course.get("title").getAsString() + ", url=" + course.get("shareUrl").getAsString()
				+ ", imageUrl=" + course.get("middlePicture").getAsString();
	}

	private void toast(String text) {
		// Polls until the latest toast has exactly this text. An earlier toast with the same text
		// would also pass, so tests reset ShadowToast before waiting for the same text again.
		host.waitFor("toast " + text, 10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareCourseFromCoursePageAndH5() throws Exception {
		signedIn();
		host.click("视频课程");
		// Waits for a non-null item at position 1, not only for the list to show, because the
		// catalogue fills in after loading.
		host.waitFor("catalogue", 10, () -> host.shows(Host.id("fragment_video_list_view"))
				&& ((AdapterView<?>) host.view(Host.id("fragment_video_list_view"))).getItemAtPosition(1) != null);
		// Position 1 is the joined free course, course 1, whose share line is checked below.
		host.item(Host.id("fragment_video_list_view"), 1);
		host.waitFor("course page of the joined free course", 20, () -> host.top() instanceof ShowNeedActivity);
		host.waitFor("share row", 10, () -> host.shows(Host.id("share_rll")));
		host.click(Host.id("share_rll"));
		// Grid position 0 is Wechat, as the expected line shows; below, position 2 is QQ and 5
		// shows the course QR code.
		host.item(Host.id("share_pop_grid"), 0);
		toast("分享成功");
		JsonObject course = api("get/course", "courseId=1");
		assertEquals(shareOf("Wechat", course), shared());
		ShadowToast.reset();
		host.click(Host.id("share_rll"));
		host.item(Host.id("share_pop_grid"), 5);
		ImageView qr = host.view(Host.id("share_pop_barcode"));
		// The QR image appears after the click, so the test waits for a bitmap instead of checking
		// at once.
		host.waitFor("course QR image", 10, () -> qr.getDrawable() instanceof BitmapDrawable);
		host.click(Host.id("share_pop_cancel"));

		// Back to the main screen, and the toast is reset so the H5 share below has to raise its
		// own success toast.
		host.back();
		ShadowToast.reset();
		settingsRow("my_coures_layout");
		host.waitFor("my courses page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		// The same course JSON is handed to showShare as the my-courses page would hand it, so
		// only the platform differs in the expected line.
		route("showShare", course);
		host.item(Host.id("share_pop_grid"), 2);
		toast("分享成功");
		assertEquals(shareOf("QQ", course), shared());
	}

	@Test
	public void recommendAppAndSaveQrImage() {
		signedIn();
		settingsRow("share_layout");
		host.waitFor("share screen", 10, () -> host.top() instanceof NDShareActivity);
		ImageView qr = host.view(Host.id("barCode_png"));
		host.waitFor("download QR image", 10, () -> qr.getDrawable() instanceof BitmapDrawable);
		// Position 1 on this grid is WechatMoments; the share carries the app name, the server's
		// download page and its download QR image.
		host.item(Host.id("share_gridView"), 1);
		toast("分享成功");
		String base = "http://" + host.server().address();
		assertEquals("WechatMoments shared: title=" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + ", url="
				+ base + "/mobile/download, imageUrl=" + base + "/mobile/downloadQrcode", shared());
		// Position 5 saves the QR image; the save is proven by an insert into the external images
		// table through the content resolver.
		host.item(Host.id("share_gridView"), 5);
		toast("二维码图片已保存到相册");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
				.anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
	}

	/** Pays for course 2 on its pay page with the order the server makes for it. */
	private String pay() throws Exception {
		paidCoursePage();
		host.click(Host.id("course_buy"));
		host.waitFor("pay page", 10, () -> host.top() instanceof NDShowHtmlActivity);
		// The test makes the alipay order through the API, with its own token, as the pay page
		// would; its id and sign are what payCourse gets.
		JsonObject order = api("course/pay", "courseId=2&payment=alipay");
		JsonObject pay = new JsonObject();
		pay.addProperty("payment", "alipay");
		pay.addProperty("orderId", order.get("id").getAsString());
		pay.addProperty("sign", order.get("sign").getAsString());
		route("payCourse", pay);
		// The order id lets the tests read the order status from ShopApi.
		return order.get("id").getAsString();
	}

	@Test
	public void payAnsweredUnpaid() throws Exception {
		String orderId = pay();
		// PayTask is left unpaid here, so the order must stay unpaid and the user must not be
		// joined to course 2.
		toast("支付失败");
		assertEquals("unpaid", ShopApi.orderStatus(orderId));
		assertFalse(ShopApi.joined(user, "2"));
		host.back();
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		// Back on the course page the buy button must still show.
		assertTrue(host.shows(Host.id("course_buy")));
	}

	@Test
	public void payAnsweredPaidJoinsCourse() throws Exception {
		// Set before pay(), because pay() already feeds in the payCourse route.
		PayTask.setAnswerPaidForTest(true);
		String orderId = pay();
		toast("支付成功");
		// Polled rather than read once, so the server side need not be done when the toast shows.
		host.waitFor("order paid", 10, () -> "paid".equals(ShopApi.orderStatus(orderId)));
		assertTrue(ShopApi.joined(user, "2"));
		// closepage: is the link the pay page would follow to close itself; the course page must
		// then show the joined user_tools view.
		host.link("closepage:");
		host.waitFor("course page", 10, () -> host.top() instanceof ShowNeedActivity);
		toast("报名成功");
		assertTrue(host.shows(Host.id("user_tools")));
	}

	@Test
	public void updateShowsServerVersionOrLatest() {
		signedIn();
		settingsRow("update_layout");
		host.waitFor("update dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With the seed as it stands, the dialog message must begin with the offered version 1.1.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新版本：1.1"));
		dialog.dismiss();

		// This is the seed object itself, changed in place, so the finally block puts the old
		// versionCode back for anything that reads the seed later.
		JsonObject offered = host.server().state.seed.getAsJsonObject("appVersion");
		int code = offered.get("versionCode").getAsInt();
		offered.addProperty("versionCode", 1);
		try {
			// The settings tab is still open, so the row is clicked directly; with versionCode 1
			// offered, the app must report it is already the latest.
			host.click(Host.id("update_layout"));
			toast("已经是最新版本了");
		} finally {
			offered.addProperty("versionCode", code);
		}
	}

	@Test
	public void aboutShowsServerTextAndVersion() {
		signedIn();
		settingsRow("about_layout");
		host.waitFor("about screen", 10, () -> host.top() instanceof AboutActivity);
		assertEquals("当前版本：1.0", ((TextView) host.view(Host.id("about_version"))).getText().toString());
		// The About text must equal siteConfig.about from the seed, as the server returns it.
		assertEquals(host.server().state.seed.getAsJsonObject("siteConfig").get("about").getAsString(),
				((TextView) host.view(Host.id("about_content"))).getText().toString());
	}

	@Test
	public void ordersPracticeAndCoursePacksOpenTheirPages() {
		signedIn();
		host.click("我的");
		// Each row id with the router extra its H5 page must be opened with.
		String[][] rows = { { "my_order", "showCategoryList:payOrder" }, { "practice_layout", "showCategoryList:myPractice" },
				{ "coursepack_layout", "showCategoryList:myCoursePack" } };
		for (String[] row : rows) {
			host.click(Host.id(row[0]));
			host.waitFor(row[1], 10, () -> host.top() instanceof NDShowHtmlActivity);
			assertEquals(row[1], host.top().getIntent().getStringExtra("router"));
			host.back();
			// Waits until no H5 page is left, so the next row's wait cannot be met by the page
			// just closed.
			host.waitFor("settings", 10, () -> !host.has(NDShowHtmlActivity.class));
		}
	}
}
