package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Tells the server that the user disliked the article of a push notification, from the
 * notification's dislike action.
 */
public class PushDislikeCommand extends LoadableModelObjectBase {

	private static final long serialVersionUID = -4410986320197460215L;

	private static final String PUSH_DISLIKE_URL = "%s/%s/push/dislike/%d";

	private final long id;

	public PushDislikeCommand(long id) {
		this.id = id;
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		setHttpBody("{}");
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, PUSH_DISLIKE_URL, GlobalDefs.getV3Server(), getUID(context), id);
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		// The answer carries nothing the app reads; a failure comes back as an HTTP error.
	}
}
