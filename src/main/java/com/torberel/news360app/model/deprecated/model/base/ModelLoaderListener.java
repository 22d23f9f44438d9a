package com.torberel.news360app.model.deprecated.model.base;

/**
 * Told by BaseHandler when one of its commands finished; error is null on success.
 */
public interface ModelLoaderListener {

	void modelCommandCompleted(AsyncServerCommand command, Exception error);
}
