package com.torberel.news360app.model.deprecated.net;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;

/**
 * Sends one AsyncServerCommand and hands back the server's answer. cancelRequest may be called
 * from another thread while processCommand is running.
 */
public interface HttpClient {

	HttpClientResponse processCommand(AsyncServerCommand command, String userAgent, boolean useCompression);

	void cancelRequest();
}
