/*
 * Base class for search lists that starts at page 1 and sends the query as a JSON body. Subclasses
 * use hashID to drop duplicate ids, and the cache key covers both the URL and the body.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelList;
import com.torberel.news360app.tools.StringUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public abstract class SearchCommon extends LoadableModelList {
	
	private static final long serialVersionUID = -7328531714277262827L;
	
	private static final String HTTP_BODY_SEARCH_FORMAT = "{\"text\" : \"%s\"}";
	
	protected final Set<Long> hashID = Collections.synchronizedSet(new HashSet<Long>());
	
	protected String text;
	
	public SearchCommon(String query) {
		text = query;
		setPage(1);

		setRequestMethod(2);
		setContentType("application/json");
		setCharset("UTF-8");

		// escape the query so it stays a single JSON string value
		String quoted = JSONObject.quote(query);
		// quote wraps its result in double quotes, and these are cut off because the format
		// supplies its own. For example, ab"c becomes {"text" : "ab\"c"}.
		setHttpBody(String.format(Locale.US, HTTP_BODY_SEARCH_FORMAT, quoted.substring(1, quoted.length() - 1)));
	}
	
	public String getSearchQuery() {
		return text;
	}
	
	@Override
	public String getCacheUniqueHash(Context context) {
		// The query text lives only in the body, so hashing it together with the URL gives
		// different searches on the same page different cache keys.
		return StringUtil.md5(getUrl(context) + getHttpBody());
	}

}
