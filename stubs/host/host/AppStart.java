/*
 * The start command (see README): runs the app under Robolectric, its Android host here, from
 * the launcher activity, with the stand-in server. It prints each screen (activity and visible
 * texts), saves a PNG of it under target/screens, and relays input given in -Dapp.input=FILE or
 * -Dapp.do="cmd; cmd" (one command a line):
 *   type ID TEXT | click ID | tap TEXT | item LISTID POSITION | swipe ID | pull ID | scroll ID | back | link URL | wait SECONDS | restart
 * IDs are the layouts' resource names.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File out = new File(System.getProperty("app.out", "target/screens"));
		Host host = new Host();
		host.verbose = true;
		host.launch();
		host.settle(3000);
		host.show(out);
		for (String line : commands()) {
			System.out.println("> " + line);
			run(host, line.trim());
			host.settle(2000);
			host.show(out);
		}
		host.close();
	}

	private static List<String> commands() throws Exception {
		List<String> lines = new ArrayList<String>();
		String file = System.getProperty("app.input");
		if (file != null && !file.isEmpty()) {
			lines.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
		}
		String inline = System.getProperty("app.do");
		if (inline != null && !inline.isEmpty()) {
			lines.addAll(Arrays.asList(inline.split(";")));
		}
		List<String> commands = new ArrayList<String>();
		for (String l : lines) {
			if (!l.trim().isEmpty() && !l.trim().startsWith("#")) {
				commands.add(l.trim());
			}
		}
		return commands;
	}

	private static void run(Host host, String line) {
		String[] w = line.split("\\s+", 3);
		String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
		switch (w[0]) {
		case "type":
			host.type(Host.id(w[1]), w.length > 2 ? w[2] : "");
			break;
		case "click":
			host.click(Host.id(arg));
			break;
		case "tap":
			host.click(arg);
			break;
		case "item":
			host.item(Host.id(w[1]), Integer.parseInt(w[2]));
			break;
		case "swipe":
			host.swipe(Host.id(arg));
			break;
		case "pull":
			host.pull(Host.id(arg));
			break;
		case "scroll":
			host.scroll(Host.id(arg));
			break;
		case "back":
			host.back();
			break;
		case "link":
			host.link(arg);
			break;
		case "wait":
			host.settle((long) (Double.parseDouble(arg) * 1000));
			break;
		case "restart":
			// The app's process ends and the launcher starts it again.
			host.close();
			RuntimeEnvironment.getApplication().onCreate();
			host.launch();
			host.settle(3000);
			break;
		default:
			System.out.println("[host] unknown command: " + line);
		}
	}
}
