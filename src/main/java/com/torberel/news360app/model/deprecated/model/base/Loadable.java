package com.torberel.news360app.model.deprecated.model.base;

import java.io.InputStream;

/**
 * A command that fills itself from a response body (or a cached copy of one).
 */
public interface Loadable {

	void loadFromStream(InputStream stream);
}
