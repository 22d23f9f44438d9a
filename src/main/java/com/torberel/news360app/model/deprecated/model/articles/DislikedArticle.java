package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Tells the server that the user disliked an article (liked false) or took the dislike back
 * (liked true). reportedFrom is the tracking code of the headline it was reported from.
 */
public class DislikedArticle extends LoadableModelObjectBase {

	private static final long serialVersionUID = 2751384712064385229L;

	private static final String DISLIKE_URL = "%s/%s/article/dislike/%d";

	private final long id;

	public DislikedArticle(long id, boolean liked, String reportedFrom) {
		this.id = id;
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		String body = "";
		try {
			JSONObject json = new JSONObject().put("liked", liked);
			if (reportedFrom != null) {
				json.put("reportedFrom", reportedFrom);
			}
			body = json.toString();
		} catch (Exception ignored) {
		}
		setHttpBody(body);
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, DISLIKE_URL, GlobalDefs.getV3Server(), getUID(context), id);
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		// The answer carries nothing the app reads; a failure comes back as an HTTP error.
	}
}
