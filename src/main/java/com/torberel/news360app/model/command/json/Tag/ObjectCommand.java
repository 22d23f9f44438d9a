/*
 * Fetches one object tag by id: url builds a server/user/object/id path, and processJSON reads the
 * GetObjectResult dictionary with V3ParseHelper, turns it into a Tag and stores it through setTag.
 */
package com.torberel.news360app.model.command.json.Tag;

import android.content.Context;

import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.Locale;

import org.json.JSONObject;

public class ObjectCommand extends TagCommand {
	
	public ObjectCommand(long id) {
		super(id);
	}
	
	@Override
	public String url(Context context) {
		return String.format(Locale.US, "%s/%s/object/%d", getServer(), getUser(context), getId());
	}
	
	@Override
	public String getStatisticsAction() {
		return "object";
	}
	
	@Override
	public boolean processJSON(JSONObject json) {
		V3ParseHelper parser = new V3ParseHelper();
		JSONObject result = parser.dictionary(json, "GetObjectResult", true);
		if(result != null) {
			Tag tag = parser.object(result);
			setTag(tag);
		}
		
		// Success depends only on the parser's error flag; when no result dictionary comes back,
		// setTag is skipped and any earlier tag stays.
		return parser.hasError() ? false : true;
	}
	
}
