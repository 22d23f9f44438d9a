package com.torberel.news360app.model.holder;

import com.torberel.news360app.network.loader.Loader;

/**
 * Base of the model holders: each owns one Loader for its requests. reinitializeLoader drops the
 * requests still pending (their completions never run) and starts a fresh loader; destroy drops
 * them for good. Holders that are parcelled implement Parcelable themselves and create a new
 * loader when read back, since a loader is never parcelled.
 */
public abstract class Holder {

    private Loader loader;

    public Loader getLoader() {
        return loader;
    }

    public void reinitializeLoader() {
        destroyLoader();
        loader = new Loader();
    }

    public void destroy() {
        destroyLoader();
    }

    private void destroyLoader() {
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
    }

    /**
     * Told when a holder has finished restoring its data from the cache, with the error if it
     * failed.
     */
    public interface RestoreCompletion {

        void invoke(Exception error);

    }
}
