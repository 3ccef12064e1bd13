/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by Maven Central): the
 * signed-in account of one platform, as the stand-in Platform keeps it in memory.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String token;
	private String userId;

	/** Access token of the signed-in account; null when signed out. */
	public String getToken() {
		return token;
	}

	/** The platform's id of the signed-in account (QQ: the openid); null when signed out. */
	public String getUserId() {
		return userId;
	}

	void signIn(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	void signOut() {
		token = null;
		userId = null;
	}

	boolean isValid() {
		// No expiry is kept, unlike ShareSDK, whose saved token can lapse.
		return token != null;
	}
}
