package com.torberel.news360app.model.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extra headers that v5 requests carry, e.g. the backend experiment groups that
 * BackendExperiment puts here from remote config. Empty until something is put in.
 */
public class HeadersManager {

    private static final HeadersManager instance = new HeadersManager();

    private final Map<String, String> v5Headers = new ConcurrentHashMap<String, String>();

    private HeadersManager() {
    }

    public static HeadersManager getInstance() {
        return instance;
    }

    /**
     * The live map of header names to values; changes apply to the next requests.
     */
    public Map<String, String> getV5Headers() {
        return v5Headers;
    }
}
