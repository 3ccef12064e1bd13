/*
 * Part of the stand-in server (see StandInServer): everything the server knows, in memory. It
 * starts from the seed files in stubs/data/seed/ (all merged: arrays are joined, other keys
 * replaced) and changes only through the app's calls.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

	public final JsonObject seed = new JsonObject();
	public final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private int lastId = 1000;

	State() throws Exception {
		File[] files = new File(System.getProperty("server.seed", "stubs/data/seed")).listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			JsonObject part = JsonParser.parseReader(new InputStreamReader(new FileInputStream(f), "UTF-8")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : part.entrySet()) {
				if (e.getValue().isJsonArray() && seed.has(e.getKey())) {
					seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
				} else {
					seed.add(e.getKey(), e.getValue());
				}
			}
		}
		if (seed.has("users")) {
			for (JsonElement u : seed.getAsJsonArray("users")) {
				users.add(StandInServer.GSON.fromJson(u, User.class));
			}
		}
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public JsonArray array(String key) {
		return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
	}

	public User userByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public User userById(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** Signs the user in: a new token that names it from now on. */
	public String signIn(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	public User newUser() {
		User u = new User();
		u.id = nextId();
		users.add(u);
		return u;
	}

	/** An absolute URL on this server for a path such as /media/x.mp4. */
	public String url(String path) {
		return "http://" + StandInServer.get().address() + path;
	}
}
