/*
 * Runs a paged tag search: the query, offset and count given to the constructor go into a v4
 * search URL, and processJSON sets totalCount and appends the themes parsed from the tags array to
 * the result list. Callers read getResult and getTotalCount after processing.
 */
package com.torberel.news360app.model.command.json.Tag;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SearchTagsCommand extends JSONV4Command {
	
	private String query;
	private int offset;
	private int count;
	
	private int totalCount;
	
	private List<Theme> result;
	
	public SearchTagsCommand(String query, int offset, int count) {
		this.query = query;
		this.offset = offset;
		this.count = count;
		
		// Starts as an empty list so processJSON can append without a null check; each processJSON
		// call adds to this list rather than replacing it.
		this.result = new ArrayList<>();
		this.totalCount = 0;
	}

	public String getQuery() {
		return query;
	}

	protected void setQuery(String query) {
		this.query = query;
	}

	public int getOffset() {
		return offset;
	}

	protected void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	protected void setCount(int count) {
		this.count = count;
	}
	
	public List<Theme> getResult() {
		return result;
	}

	protected void setResult(List<Theme> result) {
		this.result = result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	protected void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	@Override
	public String url() {
		String query = null;
		try {
			// URLEncoder encodes spaces as plus signs, which the replace turns into %20, so "new
			// york" is sent as new%20york in the q parameter.
			query = URLEncoder.encode(getQuery(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			query = null;
		}
		
		return String.format(Locale.US, "%s/v4/search/tags/?q=%s&offset=%d&count=%d", getServer(), query, getOffset(), getCount());
	}
	
	@Override
	public float getCacheInterval() {
		return 600;
	}
	
	@Override
	public String getStatisticsAction() {
		return "search tags";
	}
	
	@Override
	public boolean processJSON(JSONObject json) {
		V4ParseHelper parser = new V4ParseHelper();
		setTotalCount(parser.integer(json, "totalCount", false));
		List<Theme> result = parser.themes(json, "tags", false);
		// A null list from the parser leaves the result unchanged, and success is still judged
		// only by the parser's error flag.
		if(result != null) {
			getResult().addAll(result);
		}
		
		return parser.hasError() ? false : true;
	}
	
}
