/*
 * Part of the stand-in server (see StandInServer): site config, devices and accounts: logins
 * (email, SMS code, QQ), the register / forgotten-password / bind-mobile code flow with its
 * captcha image and SMS codes, email binding, the profile, the avatar, feedback and academies.
 * A code the user must type is made here and printed to the console, as the phone ("[sms] ...")
 * or the captcha image ("[captcha] ...") would show it.
 */
package host;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class AccountApi {

	/** One code flow, named by its mtoken: the captcha, the mobile number and its SMS code. */
	static class Flow {
		String captcha = "";
		boolean captchaPassed;
		/** "register", "forget", "bind" (the signed-in user's) or "login". */
		String purpose = "";
		String mobile = "";
		String sms = "";
		User user;
	}

	static final Map<String, Flow> flows = new HashMap<String, Flow>();
	/** The last SMS code sent to each mobile number, and the last captcha drawn. */
	static final Map<String, String> smsSent = new HashMap<String, String>();
	static String lastCaptcha = "";
	/** user id → the academy the user chose. */
	static final Map<String, String> academyOf = new HashMap<String, String>();
	/** Feedback received: {user id or "", notes, contact}. */
	static final List<String[]> feedback = new ArrayList<String[]>();
	/** Uploaded avatars by file name, served under /avatar/. */
	static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	/** Codes follow one fixed sequence, so the same input gives the same codes run after run. */
	private static final Random codes = new Random(20240601L);

	static void register(StandInServer s) {
		final State state = s.state;

		s.api("site/config/info", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				return state.seed.get("siteConfig");
			}
		});

		s.api("user/device/apply", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("deviceId", "device-" + state.nextId());
				return m;
			}
		});

		s.api("login_with_token", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("token", state.userByToken(c.param("token")) != null ? c.param("token") : "");
				return m;
			}
		});

		s.api("user_login_with_email", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				for (User u : state.users) {
					if (u.email.equalsIgnoreCase(c.param("email")) && u.password.equals(c.param("password"))) {
						return login(state, u);
					}
				}
				return StandInServer.error("邮箱或密码错误");
			}
		});

		s.api("user_snslogin_callback", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (!c.has("sid") || !"QQ".equals(c.param("type"))) {
					return StandInServer.error("第三方登录失败");
				}
				for (User u : state.users) {
					if (u.qqId.equals(c.param("sid"))) {
						return login(state, u);
					}
				}
				User u = state.newUser();
				u.qqId = c.param("sid");
				u.nickname = c.param("nickname");
				u.avatar = c.param("mediumAvatar");
				u.gender = c.param("gender");
				return login(state, u);
			}
		});

		// Three callers: no params (register, forgotten password: a captcha first), mobileNo with
		// appType (the SMS login: the code goes out at once), mobileNo with the user's token (bind).
		s.api("user_mobile_smscode_token", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				String mtoken = UUID.randomUUID().toString().replace("-", "");
				Flow f = new Flow();
				Map<String, String> m = new LinkedHashMap<String, String>();
				if (!c.has("mobileNo")) {
					f.captcha = String.format("%04d", codes.nextInt(10000));
					lastCaptcha = f.captcha;
					System.out.println("[captcha] " + f.captcha + " (mtoken " + mtoken + ")");
					m.put("imgUrl", "{base}/captcha/image");
					m.put("checkUrl", "{base}/captcha/check");
				} else if (!mobile(c.param("mobileNo"))) {
					return StandInServer.error("手机号码格式不正确");
				} else if (c.has("appType")) {
					if (byMobile(state, c.param("mobileNo")) == null) {
						return StandInServer.error("该手机号尚未注册");
					}
					f.purpose = "login";
					send(f, c.param("mobileNo"));
				} else {
					if (c.user() == null) {
						return StandInServer.error("请先登录");
					}
					User other = byMobile(state, c.param("mobileNo"));
					if (other != null && other != c.user()) {
						return StandInServer.error("该手机号已被其他账号绑定");
					}
					f.purpose = "bind";
					f.user = c.user();
					send(f, c.param("mobileNo"));
				}
				flows.put(mtoken, f);
				m.put("mtoken", mtoken);
				return m;
			}
		});

		s.page("/captcha/", new StandInServer.Page() {
			public void serve(Call c, HttpServletResponse response) throws Exception {
				Flow f = flows.get(c.param("mtoken"));
				response.setHeader("Cache-Control", "no-cache");
				if (c.request.getRequestURI().endsWith("/image")) {
					if (f == null || f.captcha.isEmpty()) {
						response.sendError(404);
						return;
					}
					response.setContentType("image/png");
					response.getOutputStream().write(captchaPng(f.captcha));
					return;
				}
				boolean right = f != null && !f.captcha.isEmpty() && f.captcha.equals(c.param("vcode"));
				if (f != null) {
					f.captchaPassed = right;
				}
				response.setContentType("application/json;charset=UTF-8");
				response.getOutputStream().write((right ? "{\"success\":\"true\"}" : "{\"error\":\"图形验证码错误\"}").getBytes("UTF-8"));
			}
		});

		// The number the code goes to, once the captcha is passed: "0" a number to register, "1" a
		// registered number whose password is forgotten. The SMS code goes out.
		s.api("user_mobile_bind_token", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = flows.get(c.param("mtoken"));
				if (f == null || !f.captchaPassed) {
					return StandInServer.error("请先输入正确的图形验证码");
				}
				if (!mobile(c.param("mobileNo"))) {
					return StandInServer.error("手机号码格式不正确");
				}
				User u = byMobile(state, c.param("mobileNo"));
				if ("1".equals(c.param("avaliableCheck"))) {
					if (u == null) {
						return StandInServer.error("该手机号尚未注册");
					}
					f.purpose = "forget";
				} else {
					if (u != null) {
						return StandInServer.error("该手机号已注册");
					}
					f.purpose = "register";
				}
				send(f, c.param("mobileNo"));
				return StandInServer.success();
			}
		});

		// Sends the code again (mobileNum) or checks a typed one (code).
		s.api("user_mobile_smscode", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = flows.get(c.param("mtoken"));
				if (f == null || f.mobile.isEmpty()) {
					return StandInServer.error("验证码已失效，请重新获取");
				}
				if (c.has("code")) {
					if (!f.sms.equals(c.param("code"))) {
						return StandInServer.error("短信验证码错误");
					}
					return StandInServer.success();
				}
				if (!f.mobile.equals(c.param("mobileNum"))) {
					return StandInServer.error("手机号码与验证时不一致");
				}
				send(f, f.mobile);
				return StandInServer.success();
			}
		});

		s.api("user/smscode/login", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = flows.get(c.param("mtoken"));
				if (f == null || !"login".equals(f.purpose) || !f.mobile.equals(c.param("mobileNo"))
						|| !f.sms.equals(c.param("code"))) {
					return StandInServer.error("验证码错误");
				}
				flows.remove(c.param("mtoken"));
				return login(state, byMobile(state, f.mobile));
			}
		});

		s.api("user_register", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = passed(c, "register");
				if (f == null) {
					return StandInServer.error("短信验证码错误");
				}
				if (!c.has("nickname") || !c.has("password")) {
					return StandInServer.error("昵称和密码不能为空");
				}
				if (byMobile(state, f.mobile) != null) {
					return StandInServer.error("该手机号已注册");
				}
				flows.remove(c.param("mtoken"));
				User u = state.newUser();
				u.mobileNo = f.mobile;
				u.nickname = c.param("nickname");
				u.password = c.param("password");
				u.avatar = "{base}/img/avatar.png";
				return login(state, u);
			}
		});

		s.api("user_forgetpass_mobile", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = passed(c, "forget");
				if (f == null) {
					return StandInServer.error("短信验证码错误");
				}
				if (!c.has("password")) {
					return StandInServer.error("新密码不能为空");
				}
				flows.remove(c.param("mtoken"));
				byMobile(state, f.mobile).password = c.param("password");
				return StandInServer.success();
			}
		});

		s.api("user_mobile_bind", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Flow f = flows.get(c.param("mtoken"));
				if (c.user() == null || f == null || !"bind".equals(f.purpose) || f.user != c.user()) {
					return StandInServer.error("请重新获取验证码");
				}
				if (!f.sms.equals(c.param("code"))) {
					return StandInServer.error("短信验证码错误");
				}
				flows.remove(c.param("mtoken"));
				c.user().mobileNo = f.mobile;
				return StandInServer.success();
			}
		});

		s.api("user_email_bind", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				String email = c.param("email");
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !c.has("password")) {
					return StandInServer.error("邮箱格式不正确");
				}
				for (User other : state.users) {
					if (other != u && other.email.equalsIgnoreCase(email)) {
						return StandInServer.error("该邮箱已被其他账号绑定");
					}
				}
				u.email = email;
				u.password = c.param("password");
				return StandInServer.success();
			}
		});

		s.api("user_info_update", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (c.has("nickname")) {
					u.nickname = c.param("nickname");
				}
				if (c.has("signature")) {
					u.signature = c.param("signature");
				}
				if (c.has("gender")) {
					u.gender = c.param("gender");
				}
				return StandInServer.success();
			}
		});

		s.api("user_avatar_upload", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				byte[] file = c.file("file");
				if (u == null || file == null || file.length == 0) {
					return StandInServer.error(u == null ? "请先登录" : "没有收到图片");
				}
				String name = u.id + "-" + state.nextId() + ".jpg";
				avatars.put(name, file);
				u.avatar = "{base}/avatar/" + name;
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("avatar", u.avatar);
				return m;
			}
		});

		s.page("/avatar/", new StandInServer.Page() {
			public void serve(Call c, HttpServletResponse response) throws Exception {
				String uri = c.request.getRequestURI();
				byte[] image = avatars.get(uri.substring(uri.lastIndexOf('/') + 1));
				if (image == null) {
					response.sendError(404);
					return;
				}
				response.setContentType("image/jpeg");
				response.getOutputStream().write(image);
			}
		});

		s.api("user_feedback", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.param("notes").trim().isEmpty()) {
					return StandInServer.error("反馈内容不能为空");
				}
				User u = c.user();
				feedback.add(new String[] { u == null ? "" : u.id, c.param("notes"), c.param("email") });
				return StandInServer.success();
			}
		});

		s.api("academy_list", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("schoolname", state.seed.has("schoolname") ? state.seed.get("schoolname").getAsString() : "");
				m.put("academys", state.array("academies"));
				return m;
			}
		});

		s.api("user_put_academy", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				if (c.user() == null) {
					return StandInServer.error("请先登录");
				}
				for (JsonElement a : state.array("academies")) {
					if (a.getAsJsonObject().get("id").getAsString().equals(c.param("academyId"))) {
						academyOf.put(c.user().id, c.param("academyId"));
						return StandInServer.success();
					}
				}
				return StandInServer.error("学院不存在");
			}
		});
	}

	/** A LoginSuccesRsp for a new session of the user. */
	static Map<String, Object> login(State state, User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("token", state.signIn(u));
		m.put("user", u.bean());
		return m;
	}

	static User byMobile(State state, String mobile) {
		for (User u : state.users) {
			if (!mobile.isEmpty() && u.mobileNo.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private static boolean mobile(String s) {
		return s.matches("1\\d{10}");
	}

	/** A new SMS code for the flow's number, as the phone shows it. */
	private static void send(Flow f, String mobile) {
		f.mobile = mobile;
		f.sms = String.format("%06d", codes.nextInt(1000000));
		smsSent.put(mobile, f.sms);
		System.out.println("[sms] " + mobile + ": 您的验证码是 " + f.sms + "，请勿告诉他人。");
	}

	/** The request's flow when it is of this purpose and the request carries its SMS code. */
	private static Flow passed(Call c, String purpose) {
		Flow f = flows.get(c.param("mtoken"));
		if (f == null || !purpose.equals(f.purpose) || !f.sms.equals(c.param("code"))) {
			return null;
		}
		return f;
	}

	/** The last SMS code sent to this number (what its phone shows). */
	public static String sms(String mobile) {
		return smsSent.get(mobile);
	}

	/** The code on the captcha image drawn last. */
	public static String captcha() {
		return lastCaptcha;
	}

	public static String academyOf(User u) {
		return academyOf.get(u.id);
	}

	public static List<String[]> feedback() {
		return feedback;
	}

	/** Digits 0-9 in a 5x7 pixel font, one row a string. */
	private static final String[][] DIGITS = {
			{ "01110", "10001", "10011", "10101", "11001", "10001", "01110" },
			{ "00100", "01100", "00100", "00100", "00100", "00100", "01110" },
			{ "01110", "10001", "00001", "00010", "00100", "01000", "11111" },
			{ "11110", "00001", "00001", "01110", "00001", "00001", "11110" },
			{ "00010", "00110", "01010", "10010", "11111", "00010", "00010" },
			{ "11111", "10000", "11110", "00001", "00001", "10001", "01110" },
			{ "00110", "01000", "10000", "11110", "10001", "10001", "01110" },
			{ "11111", "00001", "00010", "00100", "01000", "01000", "01000" },
			{ "01110", "10001", "10001", "01110", "10001", "10001", "01110" },
			{ "01110", "10001", "10001", "01111", "00001", "00010", "01100" } };

	/** The captcha as a PNG: its digits, dark on a light ground with a little noise. */
	static byte[] captchaPng(String code) throws Exception {
		int scale = 5, w = 30 * code.length() + 20, h = 7 * scale + 16;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(code.hashCode());
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, noise.nextInt(12) == 0 ? 0xB0B8C8 : 0xEEF2F8);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String[] glyph = DIGITS[code.charAt(i) - '0'];
			int left = 12 + i * 30, top = 8 + noise.nextInt(5) - 2;
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if (glyph[row].charAt(col) == '1') {
						for (int dx = 0; dx < scale; dx++) {
							for (int dy = 0; dy < scale; dy++) {
								img.setRGB(left + col * scale + dx, top + row * scale + dy, 0x1F3A6B);
							}
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
