/*
 * newInstance assembles the parameters once and wraps a single DefaultHttpClient. Callers run
 * requests through execute and call close when done, which shuts down the wrapped connection
 * manager.
 */
package com.zalbezo.needs.base.download.https;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * HTTP client with the calls of the platform's AndroidHttpClient that the downloads use, built as
 * that one is, on the Apache DefaultHttpClient: 60 second connect and read timeouts, the given
 * User-Agent, and redirects returned to the caller rather than followed.
 */
public final class AndroidHttpClient {

	/**
	 * In milliseconds: 60,000 ms, used for both the connect timeout and the socket read timeout.
	 */
	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		// A 3xx response is handed back as it is.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		// Each instance gets its own client and connection manager.
		return new AndroidHttpClient(new DefaultHttpClient(params));
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * Releases the connections; the client cannot be used afterwards.
	 */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
