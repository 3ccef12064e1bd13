/*
 * Saves a token in the app's user data, launches the app and waits for where the start lands. A
 * token the server issued leads to the main screen. An unknown token, or an empty token with a
 * check answer the app cannot read, leads to the login screen.
 */
package jobs;

import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.StandInServer;

/** The start: WelcomeActivity checks the saved token over https and opens the main screen or the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Host host = new Host();

	@After
	public void close() {
		host.close();
	}

	private void start(String token) {
		// The token is saved before launch, because the start reads it on opening.
		NDSaveData.EditUserInfo(Contants.TOKEN, token, RuntimeEnvironment.getApplication());
		host.launch();
	}

	@Test
	public void validTokenOpensMain() {
		StandInServer server = host.server();
		// A token the server issued for its first seeded user, so the check accepts it.
		start(server.state.signIn(server.state.users.get(0)));
		host.waitFor("main screen", 20, () -> host.top() instanceof NDMainActivity && !host.has(LoginActivity.class));
	}

	@Test
	public void refusedTokenOpensLogin() {
		start("no-such-token");
		host.waitFor("login screen", 20, () -> host.has(LoginActivity.class) && !host.has(NDMainActivity.class));
	}

	@Test
	public void failedCheckWithoutTokenOpensLogin() {
		StandInServer server = host.server();
		// the check gets an answer it cannot read
		StandInServer.Endpoint check = server.api("login_with_token", c -> "");
		try {
			start("");
			host.waitFor("login screen", 20, () -> host.has(LoginActivity.class) && !host.has(NDMainActivity.class));
		} finally {
			server.api("login_with_token", check);
		}
	}
}
