/*
 * Drives the app's account screens end to end under Robolectric against the server that Host
 * starts. Each test checks what the screens show, what the server's user records hold and what the
 * app saved locally. Users come from freshUser and new numbers from mobileOfNew, both built from
 * new server ids, so they stay apart from fixed entries such as user 1's email login and the
 * already registered 13800000002. Helpers wait with timeouts instead of fixed sleeps, because
 * screens answer only after the app's requests complete.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.ui.BindUserMobile;
import com.zalbezo.needs.app.ui.ForgetPwdActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDGuideActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.RegisterUser;
import com.zalbezo.needs.app.ui.UserInfo;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.db.AddressDBHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import host.AccountApi;
import host.Host;
import host.StandInServer;
import host.User;

/** Account jobs from the app's start: log in (email, SMS, QQ), register, reset, bind, profile, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * JUnit makes a new instance for every test, so each test gets its own Host and server, and
	 * close ends them after every test, whether it passed or failed.
	 */
	private final Host host = new Host();
	private final StandInServer server = host.server();
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Short form of Host.id, used by every view lookup in this class.
	 */
	private static int id(String name) {
		return Host.id(name);
	}

	/** The launcher, the first-start guide, then the login screen. */
	private void toLogin() {
		host.launch();
		host.waitFor("login screen", 30, () -> host.has(LoginActivity.class));
		// Gives the start sequence time to put the first-start guide over the login screen before
		// checking which screen is on top; both paths end with login on top.
		host.settle(300);
		if (host.top() instanceof NDGuideActivity) {
			host.swipe(id("guide_pager"));
			host.click(id("guide_start"));
		}
		host.waitFor("login on top", 10, () -> host.top() instanceof LoginActivity);
	}

	/** A user of its own: a mobile number no other user has, email password 123456. */
	private User freshUser(boolean withMobileAndEmail) {
		// This is the server's own record, so later asserts on u.password or u.mobileNo read what
		// the server stored.
		User u = server.state.newUser();
		u.nickname = "用户" + u.id;
		u.password = "123456";
		if (withMobileAndEmail) {
			// The id is padded to eight digits after 136, so id 42 gives 13600000042; the id must
			// be numeric, or parseInt throws.
			u.mobileNo = "136" + String.format("%08d", Integer.parseInt(u.id));
			u.email = "user" + u.id + "@example.com";
		}
		return u;
	}

	private String mobileOfNew() {
		// The 135 prefix keeps this apart from freshUser numbers, which start with 136; a next id
		// of 7 gives 13500000007.
		return "135" + String.format("%08d", Integer.parseInt(server.state.nextId()));
	}

	private void toast(String text) {
		// Only the latest toast is compared, so a later toast hides an earlier one; waits up to 15
		// seconds.
		host.waitFor("toast " + text, 15, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void shows(int id, String text) {
		// Requires the view to be shown and its text to match exactly.
		host.waitFor(text, 15, () -> host.shows(id) && text.equals(((TextView) host.view(id)).getText().toString()));
	}

	private String saved(String key) {
		// Reads the user data the app saved locally, as text, to check what a login, profile
		// change or logout stored.
		return NDSaveData.getUserInfo(key, app).toString();
	}

	private void waitMain() {
		host.waitFor("main screen", 30, () -> host.top() instanceof NDMainActivity);
	}

	private void emailLogin(String email, String password) {
		// The login form starts on mobile and SMS code (see smsCodeLogin), so loginType is clicked
		// first to reach the email fields.
		host.click(id("loginType"));
		host.type(id("user_name"), email);
		host.type(id("pass_word"), password);
		host.click(id("but_login"));
	}

	@Test
	public void emailLogin() {
		toLogin();
		host.click(id("loginType"));
		host.click(id("but_login"));
		// Asserted without waiting: empty fields are refused on the spot.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		host.type(id("user_name"), "liming@example.com");
		host.type(id("pass_word"), "wrong");
		host.click(id("but_login"));
		// The screen stays open, so typing into pass_word again retries the login.
		toast("邮箱或密码错误");
		host.type(id("pass_word"), "123456");
		host.click(id("but_login"));
		waitMain();
		// A good login leaves three effects: the saved uid, a saved token the server maps back to
		// user 1, and the login broadcast.
		assertEquals("1", saved(Contants.UID));
		assertEquals("1", server.state.userByToken(saved(Contants.TOKEN)).id);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Contants.USER_LOGIN_ACTION.equals(i.getAction())));
	}

	@Test
	public void smsCodeLogin() {
		User u = freshUser(true);
		toLogin();
		host.type(id("user_mobile"), u.mobileNo);
		host.click(id("obtainBtn"));
		host.waitFor("sms", 15, () -> AccountApi.sms(u.mobileNo) != null);
		// Types a code certain to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		host.type(id("phonecode_word"), "000000".equals(AccountApi.sms(u.mobileNo)) ? "111111" : "000000");
		host.click(id("but_login"));
		toast("验证码错误");
		// The code the server sent to this number.
		host.type(id("phonecode_word"), AccountApi.sms(u.mobileNo));
		host.click(id("but_login"));
		waitMain();
		assertEquals(u.id, saved(Contants.UID));
	}

	@Test
	public void qqLogin() {
		toLogin();
		// One click runs the whole QQ login; the asserts then look up the server user through the
		// saved uid.
		host.click(id("qq_login"));
		waitMain();
		User qq = server.state.userById(saved(Contants.UID));
		assertEquals("5F0E2B7A9C3D4E618A2B3C4D5E6F7081", qq.qqId);
		assertEquals("QQ用户", saved(Contants.NICKNAME));
		assertEquals("male", qq.gender);
	}

	/** Steps 1 and 2 of register and reset: number, captcha (a wrong one first), the confirm dialog, the SMS code (a wrong one first). */
	private void captchaAndSms(String mobile) {
		// Waits for the captcha image to load before any input is typed.
		host.waitFor("captcha image", 15, () -> ((ImageView) host.view(id("register_captcha"))).getDrawable() != null);
		host.type(id("mobileNum"), mobile);
		// Same trick as the SMS code, so the first submit is always refused and sets an error on
		// authcode.
		host.type(id("authcode"), "0000".equals(AccountApi.captcha()) ? "1111" : "0000");
		host.click(id("next_1"));
		host.waitFor("captcha refused", 15, () -> ((EditText) host.view(id("authcode"))).getError() != null);
		host.type(id("authcode"), AccountApi.captcha());
		host.click(id("next_1"));
		// A correct captcha leads to a confirm dialog before the SMS step.
		host.waitFor("confirm dialog", 15, () -> host.shows(id("btn_dialog_ok")));
		host.click(id("btn_dialog_ok"));
		host.waitFor("step 2", 15, () -> host.shows(id("sms_authcode")));
		host.type(id("sms_authcode"), "000000".equals(AccountApi.sms(mobile)) ? "111111" : "000000");
		host.click(id("next_2"));
		host.waitFor("code refused", 15, () -> ((EditText) host.view(id("sms_authcode"))).getError() != null);
		host.type(id("sms_authcode"), AccountApi.sms(mobile));
		host.click(id("next_2"));
		// Returns on step 3, where the caller types the new password.
		host.waitFor("step 3", 15, () -> host.shows(id("new_pass_word")));
	}

	@Test
	public void registerByMobile() {
		String mobile = mobileOfNew();
		toLogin();
		host.click(id("regist"));
		host.waitFor("register", 10, () -> host.top() instanceof RegisterUser);
		captchaAndSms(mobile);
		host.type(id("new_nick_name"), "新同学");
		host.type(id("new_pass_word"), "abc123");
		host.click(id("next_3"));
		toast("注册成功！");
		waitMain();
		// Both screens are finished, not just covered by the main screen.
		assertTrue(!host.has(LoginActivity.class) && !host.has(RegisterUser.class));
		User u = server.state.userById(saved(Contants.UID));
		assertEquals(mobile, u.mobileNo);
		assertEquals("新同学", u.nickname);
		assertEquals("abc123", u.password);
		// no screen of the app chooses an academy: the stored one ("") is sent and refused
		assertNull(AccountApi.academyOf(u));
	}

	@Test
	public void registerWithCollegeZeroClosesLogin() {
		// Saved before start, so registration runs with college id 0; the test expects the same
		// outcome, with login closed and the main screen shown.
		NDSaveData.saveCollegeId("0", app);
		toLogin();
		host.click(id("regist"));
		host.waitFor("register", 10, () -> host.top() instanceof RegisterUser);
		captchaAndSms(mobileOfNew());
		host.type(id("new_nick_name"), "零号学院");
		host.type(id("new_pass_word"), "abc123");
		host.click(id("next_3"));
		toast("注册成功！");
		waitMain();
		assertTrue(!host.has(LoginActivity.class) && !host.has(RegisterUser.class));
	}

	@Test
	public void registerRefusesTakenNumber() {
		toLogin();
		host.click(id("regist"));
		host.waitFor("captcha image", 15, () -> host.shows(id("register_captcha"))
				&& ((ImageView) host.view(id("register_captcha"))).getDrawable() != null);
		// A number the server already has. The correct captcha is typed at once, so the refusal
		// can come only from the number.
		host.type(id("mobileNum"), "13800000002");
		host.type(id("authcode"), AccountApi.captcha());
		host.click(id("next_1"));
		host.waitFor("confirm dialog", 15, () -> host.shows(id("btn_dialog_ok")));
		host.click(id("btn_dialog_ok"));
		toast("该手机号已注册");
		// The user stays on step 1.
		assertTrue(host.shows(id("next_1")));
	}

	@Test
	public void resetPasswordThenLogin() {
		User u = freshUser(true);
		toLogin();
		host.click(id("frogettext"));
		host.waitFor("reset", 10, () -> host.top() instanceof ForgetPwdActivity);
		captchaAndSms(u.mobileNo);
		host.type(id("new_pass_word"), "newpass");
		host.click(id("next_3"));
		toast("密码重置成功！");
		host.waitFor("login", 10, () -> host.top() instanceof LoginActivity);
		// The server record changed before any login with the new password.
		assertEquals("newpass", u.password);
		// The old password must now fail.
		emailLogin(u.email, "123456");
		toast("邮箱或密码错误");
		host.type(id("pass_word"), "newpass");
		host.click(id("but_login"));
		waitMain();
		assertEquals(u.id, saved(Contants.UID));
	}

	private void toProfile(User u) {
		host.signedIn(u);
		host.click("我的");
		host.click(id("headimage"));
		host.waitFor("profile", 10, () -> host.top() instanceof UserInfo);
	}

	@Test
	public void bindMobileAndEmail() {
		// No mobile or email yet, so both are bound for the first time.
		User u = freshUser(false);
		String mobile = mobileOfNew();
		toProfile(u);
		host.click(id("to_chang_bindmobile_big"));
		host.waitFor("bind mobile", 10, () -> host.top() instanceof BindUserMobile);
		// Seven digits fail the format check on the spot, so the toast is asserted without
		// waiting.
		host.type(id("mobileNum"), "1380000");
		host.click(id("next_1"));
		assertEquals("请您输入正确手机格式！", ShadowToast.getTextOfLatestToast());
		host.type(id("mobileNum"), mobile);
		host.click(id("next_1"));
		// Binding has no captcha: the confirm dialog follows the number directly.
		host.click(id("btn_dialog_ok"));
		host.waitFor("step 2", 15, () -> host.shows(id("sms_authcode")));
		host.type(id("sms_authcode"), AccountApi.sms(mobile));
		host.click(id("next_2"));
		// The profile screen, the server record and the saved mobile all carry the new number.
		shows(id("user_info_user_mobile"), mobile);
		assertEquals(mobile, u.mobileNo);
		assertEquals(mobile, saved(Contants.MOBILE));

		host.click(id("to_chang_bindemail_big"));
		host.type(id("email"), "bind" + u.id + "@example.com");
		host.type(id("password"), "pw1234");
		// A repeat password that differs is refused on the spot.
		host.type(id("repassword"), "pw1235");
		host.click(id("change_ok"));
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		host.type(id("repassword"), "pw1234");
		host.click(id("change_ok"));
		shows(id("user_info_user_email"), "bind" + u.id + "@example.com");
		assertEquals("bind" + u.id + "@example.com", u.email);
		// Binding an email also sets the password that email login uses.
		assertEquals("pw1234", u.password);
	}

	@Test
	public void editProfile() {
		User u = freshUser(true);
		// Waits until the app has filled the address table with its 14 rows, so the region list
		// has data when it opens.
		host.waitFor("address table", 30, () -> new AddressDBHandle(app).getAllAddresses(app).size() == 14);
		toProfile(u);
		host.click(id("user_info_nick_name_big"));
		// An empty nickname is refused on the spot.
		host.type(id("new_nick_name"), "");
		host.click(id("change_ok"));
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		host.type(id("new_nick_name"), "学习者A");
		assertEquals("13/20", ((TextView) host.view(id("nick_text_num"))).getText().toString());
		host.click(id("change_ok"));
		shows(id("user_info_nick_name"), "学习者A");
		assertEquals("学习者A", u.nickname);

		host.click(id("user_info_user_sign_big"));
		host.type(id("new_user_sign"), "每天进步一点点");
		host.click(id("sign_change_ok"));
		shows(id("user_info_user_sign"), "每天进步一点点");
		assertEquals("每天进步一点点", u.signature);

		host.click(id("change_user_sex_item"));
		host.click(id("sex_female"));
		shows(id("sex_choice"), "女");
		assertEquals("female", u.gender);

		host.click(id("user_info_area_big"));
		// provinces only: the cities are stored as cities
		host.waitFor("provinces", 10, () -> ((ListView) host.view(id("addresslist"))).getCount() == 6);
		host.item(id("addresslist"), 2);
		shows(id("user_info_user_region"), "广东");
		// The chosen region is saved locally under ADDRESS as well as shown.
		assertEquals("广东", saved(Contants.ADDRESS));
	}

	@Test
	public void avatarFromCamera() throws Exception {
		User u = freshUser(true);
		toProfile(u);
		host.click(id("change_head_item"));
		// the device's camera and crop apps answer with a picture
		host.click(id("head_take_photo"));
		toast("修改成功");
		// The saved picture url is the server's avatar for the user with {base} replaced by the
		// server's address.
		String url = saved(Contants.PIC);
		assertEquals(u.avatar.replace("{base}", "http://" + server.address()), url);
		// Reading bytes shows the url actually serves the picture, not just that a url was saved.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.read(new byte[64]) > 0);
		}
	}

	@Test
	public void feedback() {
		User u = freshUser(true);
		host.signedIn(u);
		host.click("我的");
		host.click(id("feedback_layout"));
		// Empty feedback is refused on the spot.
		host.click(id("post_feedback"));
		assertEquals("意见没有写，怎么能提交呢", ShadowToast.getTextOfLatestToast());
		host.type(id("feedContent"), "希望增加夜间模式");
		host.type(id("contacts"), "qq12345");
		host.click(id("post_feedback"));
		toast("反馈提交成功，感谢参与！");
		// The newest feedback is the last entry in the list, stored as user id, content and
		// contact.
		String[] last = AccountApi.feedback().get(AccountApi.feedback().size() - 1);
		assertEquals(u.id, last[0]);
		assertEquals("希望增加夜间模式", last[1]);
		assertEquals("qq12345", last[2]);
	}

	@Test
	public void logout() {
		User u = freshUser(true);
		host.signedIn(u);
		host.click("我的");
		host.click(id("logout_layout"));
		// the login screen opens (under the first-start guide, which this process has not shown yet)
		host.waitFor("login", 10, () -> host.has(LoginActivity.class) && !host.has(NDMainActivity.class));
		// Logout sets the saved token and uid to empty strings and sends the logout broadcast.
		assertEquals("", saved(Contants.TOKEN));
		assertEquals("", saved(Contants.UID));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Contants.USER_LOGOUT_ACTION.equals(i.getAction())));
	}

	@Test
	public void logoutInTouristMode() {
		// Turns visitor mode on in the seed before the app reads the config again.
		server.state.seed.getAsJsonObject("siteConfig").addProperty("anonymous", 1);
		try {
			// the app starts again and reads the server's config: visitors allowed
			NDManger.destroy();
			RuntimeEnvironment.getApplication().onCreate();
			host.signedIn(freshUser(true));
			host.click("我的");
			host.click(id("logout_layout"));
			// In visitor mode, logout keeps the main screen, with its label changed to the login
			// entry, instead of opening the login screen.
			shows(id("logout_label"), "登录");
			assertTrue(host.top() instanceof NDMainActivity && !host.has(LoginActivity.class));
			assertEquals("", saved(Contants.UID));
		} finally {
			// Reset in finally, so anonymous goes back to 0 even when an assertion fails.
			server.state.seed.getAsJsonObject("siteConfig").addProperty("anonymous", 0);
		}
	}
}
