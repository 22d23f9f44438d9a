package com.torberel.news360app.model.deprecated.net;

import com.torberel.news360app.tools.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The status code and body of one request, or the exception that kept it from being answered.
 * close() releases the body and the connection.
 */
public class HttpClientResponse {

	private final int code;
	private final InputStream data;
	private final boolean needUncompress;
	private final Exception exception;
	private final HttpURLConnection connection;

	public HttpClientResponse(int code, InputStream data, boolean needUncompress, HttpURLConnection connection) {
		this.code = code;
		this.data = data;
		this.needUncompress = needUncompress;
		this.connection = connection;
		this.exception = null;
	}

	public HttpClientResponse(Exception exception) {
		this.code = 0;
		this.data = null;
		this.needUncompress = false;
		this.connection = null;
		this.exception = exception;
	}

	public int getCode() {
		return code;
	}

	public InputStream getData() {
		return data;
	}

	/**
	 * True when the server sent the body gzip-encoded.
	 */
	public boolean getNeedUncompress() {
		return needUncompress;
	}

	public Exception getException() {
		return exception;
	}

	public void close() {
		FileUtil.closeStream(data);
		if (connection != null) {
			connection.disconnect();
		}
	}
}
