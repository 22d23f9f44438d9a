/*
 * Fetches the edition list with no query parameters and gives the base Command a cache interval of
 * 600. processJSON turns each object in the editions array into an Edition with id, name and
 * images.
 */
package com.torberel.news360app.model.command.json.edition;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the editions a user can choose: GET {v4}/v4/editions, answered with {editions:[edition]}.
 */
public class EditionsCommand extends JSONV4Command {

	private final List<Edition> result = new ArrayList<>();

	public List<Edition> getResult() {
		return result;
	}

	@Override
	public String url() {
		return getServer() + "/v4/editions";
	}

	@Override
	public float getCacheInterval() {
		return 600;
	}

	@Override
	public String getStatisticsAction() {
		return "editions";
	}

	/**
	 * The parser is called with true for editions, id and name and false for images. Entries that
	 * are not objects are skipped. The return value is false when the parser reports an error, but
	 * editions already added stay in result.
	 */
	@Override
	public boolean processJSON(JSONObject json) {
		V4ParseHelper parser = new V4ParseHelper();
		JSONArray array = parser.array(json, "editions", true);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					Edition edition = new Edition();
					edition.setId(parser.longValue(item, "id", true));
					edition.setName(parser.string(item, "name", true));
					edition.setImages(parser.images(item, "images", false));
					result.add(edition);
				}
			}
		}
		return !parser.hasError();
	}
}
