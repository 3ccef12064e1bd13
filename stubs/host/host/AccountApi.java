/*
 * Part of the stand-in server (see StandInServer): site config, devices and accounts.
 */
package host;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {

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
	}

	/** A LoginSuccesRsp for a new session of the user. */
	static Map<String, Object> login(State state, User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("token", state.signIn(u));
		m.put("user", u.bean());
		return m;
	}
}
