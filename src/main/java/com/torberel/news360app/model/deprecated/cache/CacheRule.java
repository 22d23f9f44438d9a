package com.torberel.news360app.model.deprecated.cache;

/**
 * Where a kind of response is cached (a folder of the cache directory) and how long an entry
 * stays fresh.
 */
public class CacheRule {

	private final String folderName;
	private final long lifetime;

	public CacheRule(String folderName, long lifetime) {
		this.folderName = folderName;
		this.lifetime = lifetime;
	}

	public String getFolderName() {
		return folderName;
	}

	public long getLifetime() {
		return lifetime;
	}
}
