/*
 * Part of the stand-in server (see StandInServer): one request, with its form, query and
 * multipart values and the user its token names.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class Call {

	public final HttpServletRequest request;
	private final State state;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Call(HttpServletRequest request, State state) throws Exception {
		this.request = request;
		this.state = state;
		request.setCharacterEncoding("UTF-8");
		String type = request.getContentType();
		if (type != null && type.startsWith("multipart/")) {
			for (Part part : request.getParts()) {
				byte[] data = read(part.getInputStream());
				if (part.getSubmittedFileName() != null) {
					files.put(part.getName(), data);
				} else {
					params.put(part.getName(), new String(data, "UTF-8"));
				}
			}
		}
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			if (!params.containsKey(e.getKey())) {
				params.put(e.getKey(), e.getValue()[0]);
			}
		}
	}

	/** The value sent under this name, or "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name) && params.get(name).length() > 0;
	}

	public Map<String, String> params() {
		return params;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** The user the request's token belongs to, or null. */
	public User user() {
		return state.userByToken(param("token"));
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
