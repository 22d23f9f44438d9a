package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

/**
 * A command that can also be filled from the app's own storage (saved articles) instead of the
 * server. Returns false when storage holds nothing for it.
 */
public interface StorageLoadable {

	boolean loadFromStorage(Context context);
}
