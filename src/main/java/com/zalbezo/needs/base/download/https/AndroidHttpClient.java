package com.zalbezo.needs.base.download.https;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * HTTP client with the calls of the platform's AndroidHttpClient that the downloads use, built on
 * Apache HttpClient: 60 second connect and read timeouts, the given User-Agent, and redirects
 * returned to the caller rather than followed.
 */
public final class AndroidHttpClient {

	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	private final CloseableHttpClient delegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
				.setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
				.setRedirectsEnabled(false)
				.build();
		return new AndroidHttpClient(HttpClientBuilder.create()
				.setDefaultRequestConfig(config)
				.setUserAgent(userAgent)
				.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * Releases the connections; the client cannot be used afterwards.
	 */
	public void close() {
		try {
			delegate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
