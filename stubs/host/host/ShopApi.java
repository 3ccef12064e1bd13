/*
 * Part of the stand-in server (see StandInServer): share, pay, update and QR images.
 * - QR codes (PNG, drawn with zxing): the app's download page (mobile/downloadQrcode) and a
 *   course's share address (wap5/promo/share/course/{cid}/qrcode); mobile/download is that page.
 * - Orders, kept here: course/pay makes (or gives again) the user's unpaid order for a paid
 *   course, order/submit_app_pay_request gives an unpaid order again; both carry the Alipay order
 *   text Base64-coded in "sign", as WebFragment decodes it. order/pay_status_notify marks the
 *   order paid and joins its user to the course (CourseApi.join).
 * - app_version_check: the version the server offers (seed shop.json, "appVersion").
 */
package host;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class ShopApi {

	static State state;
	/** order id → order (id, userId, courseId, title, price, payment, status "unpaid" or "paid"). */
	static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();

	static void register(StandInServer s) {
		state = s.state;

		s.page("/mobile/", new StandInServer.Page() {
			public void serve(Call c, HttpServletResponse response) throws Exception {
				String path = c.request.getRequestURI();
				if (path.equals("/mobile/downloadQrcode")) {
					png(response, state.url("/mobile/download"));
				} else if (path.equals("/mobile/download")) {
					JsonObject v = state.seed.getAsJsonObject("appVersion");
					response.setContentType("text/html;charset=UTF-8");
					response.getOutputStream().write(("<html><body><h1>下载最新版本 " + v.get("versionName").getAsString()
							+ "</h1><p>" + v.get("updateLog").getAsString().replace("\n", "<br>") + "</p></body></html>")
							.getBytes(StandardCharsets.UTF_8));
				} else {
					response.sendError(404);
				}
			}
		});

		s.page("/wap5/promo/share/course/", new StandInServer.Page() {
			public void serve(Call c, HttpServletResponse response) throws Exception {
				String[] parts = c.request.getRequestURI().substring("/wap5/promo/share/course/".length()).split("/");
				JsonObject course = parts.length == 2 && parts[1].equals("qrcode") ? CourseApi.course(parts[0]) : null;
				if (course == null) {
					response.sendError(404);
					return;
				}
				png(response, course.get("shareUrl").getAsString().replace("{base}", "http://" + StandInServer.get().address()));
			}
		});

		s.api("course/pay", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				User u = c.user();
				JsonObject course = CourseApi.course(c.param("courseId"));
				if (u == null) {
					return StandInServer.error("请先登录");
				}
				if (course == null) {
					return StandInServer.error("课程不存在");
				}
				if (CourseApi.isFree(course)) {
					return StandInServer.error("免费课程，无需购买");
				}
				if (CourseApi.isJoined(u, CourseApi.id(course))) {
					return StandInServer.error("您已购买该课程");
				}
				JsonObject order = orders.get(pendingOrderId(u, CourseApi.id(course)));
				if (order == null) {
					order = new JsonObject();
					order.addProperty("id", state.nextId());
					order.addProperty("userId", u.id);
					order.addProperty("courseId", CourseApi.id(course));
					order.addProperty("title", course.get("title").getAsString());
					order.addProperty("price", course.get("price").getAsString());
					order.addProperty("status", "unpaid");
					orders.put(order.get("id").getAsString(), order);
				}
				order.addProperty("payment", c.has("payment") ? c.param("payment") : "alipay");
				return signed(order);
			}
		});

		s.api("order/submit_app_pay_request", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Object refused = refusal(c);
				if (refused != null) {
					return refused;
				}
				JsonObject order = orders.get(c.param("orderId"));
				if (order.get("status").getAsString().equals("paid")) {
					return StandInServer.error("订单已支付");
				}
				return signed(order);
			}
		});

		s.api("order/pay_status_notify", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				Object refused = refusal(c);
				if (refused != null) {
					return refused;
				}
				JsonObject order = orders.get(c.param("orderId"));
				order.addProperty("status", "paid");
				CourseApi.join(c.user(), order.get("courseId").getAsString());
				return StandInServer.success();
			}
		});

		s.api("app_version_check", new StandInServer.Endpoint() {
			public Object handle(Call c) {
				return state.seed.get("appVersion");
			}
		});
	}

	/** Why an order request is refused (not signed in, no such order of this user), or null. */
	private static Object refusal(Call c) {
		if (c.user() == null) {
			return StandInServer.error("请先登录");
		}
		JsonObject order = orders.get(c.param("orderId"));
		if (order == null || !order.get("userId").getAsString().equals(c.user().id)) {
			return StandInServer.error("订单不存在");
		}
		return null;
	}

	/** The order with its Alipay order text, Base64-coded, in "sign". */
	private static JsonObject signed(JsonObject order) {
		JsonObject o = order.deepCopy();
		String info = "out_trade_no=\"" + o.get("id").getAsString() + "\"&subject=\"" + o.get("title").getAsString()
				+ "\"&total_fee=\"" + o.get("price").getAsString() + "\"";
		o.addProperty("sign", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)));
		return o;
	}

	private static void png(HttpServletResponse response, String text) throws Exception {
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(qr.getWidth(), qr.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				image.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		response.setContentType("image/png");
		javax.imageio.ImageIO.write(image, "png", response.getOutputStream());
	}

	/** The id of the user's unpaid order for the course, or null. */
	public static String pendingOrderId(User u, String courseId) {
		for (JsonObject o : orders.values()) {
			if (u != null && o.get("userId").getAsString().equals(u.id) && o.get("courseId").getAsString().equals(courseId)
					&& o.get("status").getAsString().equals("unpaid")) {
				return o.get("id").getAsString();
			}
		}
		return null;
	}

	/** The order's status ("unpaid", "paid"), or null for no such order. */
	public static String orderStatus(String orderId) {
		JsonObject o = orders.get(orderId);
		return o == null ? null : o.get("status").getAsString();
	}

	/** Whether the user has joined (bought) the course. */
	public static boolean joined(User u, String courseId) {
		return CourseApi.isJoined(u, courseId);
	}
}
