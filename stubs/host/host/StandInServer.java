/*
 * Stand-in for the app's server, which cannot be had: a small working server of our own on
 * 127.0.0.1. One port answers both http (NDHttpClient, Volley) and https (Retrofit), since the app
 * speaks both to the same Contants.BASE_DOMAIN: Jetty detects TLS per connection. Its key pair is
 * made at build time (pom.xml); the app's JVM trusts it through javax.net.ssl.trustStore.
 * Every answer is computed from State (seeded from stubs/data/seed/*.json), as the app reads it:
 * the bean or a bare JSON array itself, {"error": "..."} for a refusal.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.eclipse.jetty.server.DetectorConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandInServer {

	/** An API endpoint under /mapi_v1/: returns the reply (a String is sent as is, anything else as JSON). */
	public interface Endpoint {
		Object handle(Call call) throws Exception;
	}

	/** Any other path (media, images, captcha): writes the response itself. */
	public interface Page {
		void serve(Call call, HttpServletResponse response) throws Exception;
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static StandInServer running;

	public final State state;
	private final Server server;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	private int port;

	/** The one server of this JVM, started on first use. */
	public static synchronized StandInServer get() {
		if (running == null) {
			try {
				running = new StandInServer(Integer.getInteger("server.port", 0));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return running;
	}

	/** host:port, as Contants.BASE_DOMAIN takes it. */
	public String address() {
		return "127.0.0.1:" + port;
	}

	public Endpoint api(String path, Endpoint endpoint) {
		return endpoints.put(path, endpoint);
	}

	/** A path prefix outside /mapi_v1/. */
	public void page(String prefix, Page page) {
		pages.put(prefix, page);
	}

	private StandInServer(int wantedPort) throws Exception {
		state = new State();
		page("/img/", new Page() {
			public void serve(Call call, HttpServletResponse response) throws Exception {
				File file = new File("stubs/data/img", new File(call.request.getRequestURI()).getName());
				if (!file.isFile()) {
					response.sendError(404);
					return;
				}
				response.setContentType("image/png");
				response.getOutputStream().write(Files.readAllBytes(file.toPath()));
			}
		});
		AccountApi.register(this);
		CourseApi.register(this);
		NoteApi.register(this);
		PlayApi.register(this);
		DownloadApi.register(this);
		LiveApi.register(this);
		ShopApi.register(this);

		server = new Server();
		HttpConnectionFactory http = new HttpConnectionFactory(new HttpConfiguration());
		SslContextFactory.Server tls = new SslContextFactory.Server();
		tls.setKeyStorePath(System.getProperty("server.keystore", "target/server.jks"));
		tls.setKeyStorePassword("changeit");
		ServerConnector connector = new ServerConnector(server,
				new DetectorConnectionFactory(new SslConnectionFactory(tls, http.getProtocol())), http);
		connector.setHost("127.0.0.1");
		connector.setPort(wantedPort);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new Dispatch());
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(holder, "/*");
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
		System.out.println("[server] stand-in server on http(s)://" + address());
	}

	private class Dispatch extends HttpServlet {
		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String path = request.getRequestURI();
			try {
				Call call = new Call(request, state);
				if (path.startsWith("/mapi_v1/")) {
					Endpoint endpoint = endpoints.get(path.substring("/mapi_v1/".length()));
					if (endpoint == null) {
						response.sendError(404);
						return;
					}
					Object reply;
					synchronized (state) {
						reply = endpoint.handle(call);
					}
					String body = (reply instanceof String ? (String) reply : GSON.toJson(reply)).replace("{base}", "http://" + address());
					System.out.println("[server] " + path + " " + call.params() + " -> " + abbreviate(body));
					response.setContentType("application/json;charset=UTF-8");
					OutputStream out = response.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					return;
				}
				for (Map.Entry<String, Page> page : pages.entrySet()) {
					if (path.startsWith(page.getKey())) {
						System.out.println("[server] " + request.getMethod() + " " + path);
						page.getValue().serve(call, response);
						return;
					}
				}
				response.sendError(404);
			} catch (Exception e) {
				e.printStackTrace();
				response.sendError(500);
			}
		}
	}

	private static String abbreviate(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "…" : s;
	}

	/** A refusal as the app reads it. */
	public static Map<String, String> error(String message) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("error", message);
		return m;
	}

	/** A plain {"success":"true"}. */
	public static Map<String, String> success() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("success", "true");
		return m;
	}
}
