/*
 * Stand-in for the okhttp wrapper library's com.zhy.http.okhttp.OkHttpUtils (not served by Maven
 * Central). Only what the tree calls: the shared okhttp3 client, and a GET built as
 * OkHttpUtils.get().addHeader(..).url(..).build().execute(), which runs synchronously on the calling
 * thread through that client and returns the okhttp3 Response.
 */
package com.zhy.http.okhttp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static OkHttpUtils instance;

	private final OkHttpClient okHttpClient;

	private OkHttpUtils(OkHttpClient client) {
		okHttpClient = client;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils(new OkHttpClient());
		}
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static class GetBuilder {
		private final Request.Builder request = new Request.Builder();

		public GetBuilder url(String url) {
			request.url(url);
			return this;
		}

		public GetBuilder addHeader(String name, String value) {
			request.addHeader(name, value);
			return this;
		}

		public RequestCall build() {
			return new RequestCall(request.get().build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public Response execute() throws IOException {
			return getInstance().getOkHttpClient().newCall(request).execute();
		}
	}
}
