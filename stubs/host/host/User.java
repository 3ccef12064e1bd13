/*
 * Part of the stand-in server (see StandInServer): a user account kept in memory.
 */
package host;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {
	public String id;
	public String nickname = "";
	public String email = "";
	public String password = "";
	public String mobileNo = "";
	public String avatar = "";
	public String signature = "";
	public String gender = "secret";
	public String qqId = "";

	/** The user as the app's NeedsUser reads it. */
	public Map<String, String> bean() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", id);
		m.put("nickname", nickname);
		m.put("avatar", avatar);
		m.put("email", email);
		m.put("mobileNo", mobileNo);
		m.put("stServerUrl", LiveApi.roomServer());
		m.put("stToken", LiveApi.roomToken(this));
		return m;
	}
}
