package com.torberel.news360app.model.deprecated.model.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A paged list command: subclasses build the URL from getPage()/getPageSize() and add the items
 * they parse to getList(), which grows page by page.
 */
public abstract class LoadableModelList extends LoadableModelObjectBase {

	private static final long serialVersionUID = -3604307302581263315L;

	private static final int DEFAULT_PAGE_SIZE = 20;

	private final List<Object> list = Collections.synchronizedList(new ArrayList<Object>());
	private int page;
	private int pageSize = DEFAULT_PAGE_SIZE;

	public List<Object> getList() {
		return list;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The items are read by the subclass; the list keeps no other server state.
	 */
	@Override
	public void loadFromJSON(JSONObject json) {
	}
}
