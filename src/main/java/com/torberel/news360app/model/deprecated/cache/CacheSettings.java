/*
 * Maps old-stack server commands to cache rules by their runtime class, with lifetimes built from
 * an hour in milliseconds. ALL lists the rules whose folders Cache sweeps for expired files. A
 * rule left out of ALL would never be swept.
 */
package com.torberel.news360app.model.deprecated.cache;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.images.Icon;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Which old-stack responses are cached: images, articles and feed pages. Everything else (user
 * and session commands among them) is never cached.
 */
public class CacheSettings {

	/**
	 * One hour in milliseconds. The L makes the products below long arithmetic.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	/**
	 * 7 * 24 * HOUR = 604,800,000 ms, which is one week.
	 */
	static final CacheRule IMAGES = new CacheRule("images", 7 * 24 * HOUR);
	static final CacheRule ARTICLES = new CacheRule("articles", 24 * HOUR);
	static final CacheRule FEEDS = new CacheRule("feeds", 24 * HOUR);

	static final CacheRule[] ALL = { IMAGES, ARTICLES, FEEDS };

	/**
	 * Images and icons share one folder. A null return means the command's response is not cached.
	 */
	public static CacheRule getCacheRule(AsyncServerCommand command) {
		if (command instanceof NewsImage || command instanceof Icon) {
			return IMAGES;
		}
		if (command instanceof Article) {
			return ARTICLES;
		}
		if (command instanceof ClustersList) {
			return FEEDS;
		}
		return null;
	}
}
