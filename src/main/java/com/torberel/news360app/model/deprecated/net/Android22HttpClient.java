/*
 * Sends one AsyncServerCommand over HttpURLConnection and wraps the outcome in an
 * HttpClientResponse. processCommand opens the connection and applies timeouts, method, headers,
 * Accept-Encoding and Content-Type. It then lets the command adjust the connection, writes the
 * body for non-GET methods and returns the status code with the matching stream. The connection is
 * kept in a volatile field so that cancelRequest, called from another thread, can set the flag and
 * disconnect it. Any exception, including one caused by that disconnect, becomes an error
 * response, reported as a cancellation once the flag is set.
 */
package com.torberel.news360app.model.deprecated.net;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Runs a command over java.net.HttpURLConnection: the command's method, headers, content type
 * and body; its prepareRequest sees the connection before it is sent.
 */
public class Android22HttpClient implements HttpClient {

	private final Context context;
	private volatile HttpURLConnection connection;
	private volatile boolean isCancelled;

	public Android22HttpClient(Context context) {
		this.context = context;
	}

	@Override
	public HttpClientResponse processCommand(AsyncServerCommand command, String userAgent, boolean useCompression) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(command.getUrl(context)).openConnection();
			// Stored before the cancel check: a cancel arriving after this line disconnects this
			// connection, and one arriving before it is caught by the check.
			connection = conn;
			if (isCancelled) {
				throw new ActionCancelledException();
			}

			// getSoTimeout is in seconds; for example 30 becomes 30000 ms, used for both the
			// connect and the read timeout.
			int timeout = (int) (command.getSoTimeout() * 1000);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(methodName(command.getRequestMethod()));

			// Images and video posters send no headers of their own (null).
			Header[] headers = command.getHttpHeaders(context);
			for (int i = 0; headers != null && i < headers.length; i++) {
				conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
			}
			// Set after the command's own headers, so it replaces any User-Agent the command
			// supplied.
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// gzip is unpacked by BaseHandler, so HttpURLConnection must not do it itself.
			conn.setRequestProperty("Accept-Encoding", useCompression ? "gzip" : "identity");

			String contentType = command.getContentType();
			if (contentType != null) {
				String charset = command.getCharset();
				conn.setRequestProperty("Content-Type", charset != null ? contentType + "; charset=" + charset : contentType);
			}

			command.prepareRequest(conn);

			String body = command.getHttpBody();
			// GET requests never carry a body, even when the command provides one.
			if (body != null && command.getRequestMethod() != AsyncServerCommand.GET) {
				byte[] bytes = body.getBytes(command.getCharset() != null ? command.getCharset() : "UTF-8");
				conn.setDoOutput(true);
				// Sends a Content-Length header instead of buffering the body; bytes.length counts
				// encoded bytes, not characters.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}

			int code = conn.getResponseCode();
			// For codes of 400 and above the body comes from the error stream, because
			// getInputStream throws for those codes.
			InputStream data = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			boolean gzip = "gzip".equalsIgnoreCase(conn.getContentEncoding());
			// The connection stays open here; the caller must close the response to release the
			// stream and disconnect.
			return new HttpClientResponse(code, data, gzip, conn);
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			// Once cancelled, the outcome is reported as a cancellation, whatever exception the
			// disconnect actually produced.
			return new HttpClientResponse(isCancelled ? new ActionCancelledException() : asHttpClientError(e, conn));
		}
	}

	/**
	 * A refused connection is reported as the Apache client reports it, which is how BaseHandler
	 * tells a connection error from other failures.
	 */
	private static Exception asHttpClientError(Exception e, HttpURLConnection conn) {
		if (e instanceof ConnectException && conn != null) {
			URL url = conn.getURL();
			return new HttpHostConnectException((ConnectException) e, new HttpHost(url.getHost(), url.getPort(), url.getProtocol()));
		}
		return e;
	}

	@Override
	public void cancelRequest() {
		// The flag is set first, so a processCommand that has not yet stored its connection still
		// sees the cancel at its check.
		isCancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static String methodName(int requestMethod) {
		switch (requestMethod) {
			case AsyncServerCommand.POST:
				return "POST";
			case AsyncServerCommand.DELETE:
				return "DELETE";
			// Any other value, GET included, maps to GET.
			default:
				return "GET";
		}
	}
}
