package com.torberel.news360app.controller.application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Carries the backend experiment groups from remote config to the server: each remote-config key
 * "backend_experiment_<name>" with a non-empty value becomes the v5 request header
 * "X-Experiment-<name>". Applied again after every activation, so headers of experiments that
 * ended are taken away.
 */
public class BackendExperiment {

    private static final String KEY_PREFIX = "backend_experiment_";
    private static final String HEADER_PREFIX = "X-Experiment-";

    public void applyRemoteConfig(HeadersManager headersManager, FirebaseRemoteConfig remoteConfig) {
        Map<String, String> headers = headersManager.getV5Headers();

        Set<String> experimentHeaders = new HashSet<String>();
        if (remoteConfig != null) {
            for (String key : remoteConfig.getKeysByPrefix(KEY_PREFIX)) {
                String group = remoteConfig.getString(key);
                if (group != null && !group.isEmpty()) {
                    String header = HEADER_PREFIX + key.substring(KEY_PREFIX.length());
                    headers.put(header, group);
                    experimentHeaders.add(header);
                    DeveloperLog.d("BackendExperiment", header + ": " + group);
                }
            }
        }

        Iterator<String> names = headers.keySet().iterator();
        while (names.hasNext()) {
            String name = names.next();
            if (name.startsWith(HEADER_PREFIX) && !experimentHeaders.contains(name)) {
                names.remove();
            }
        }
    }
}
