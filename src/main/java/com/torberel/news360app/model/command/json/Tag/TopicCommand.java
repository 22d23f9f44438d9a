/*
 * Fetches one topic tag by id: url builds a server/user/topic/id path, and processJSON reads the
 * GetTopicResult dictionary with V3ParseHelper, converts it with the parser's topic method and
 * stores the Tag through setTag.
 */
package com.torberel.news360app.model.command.json.Tag;

import android.content.Context;

import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.Locale;

import org.json.JSONObject;

public class TopicCommand extends TagCommand {

	private Tag tag;
	
	public TopicCommand(long id) {
		super(id);
	}
	
	@Override
	public String url(Context context) {
		return String.format(Locale.US, "%s/%s/topic/%d", getServer(), getUser(context), getId());
	}
	
	@Override
	public String getStatisticsAction() {
		return "topic";
	}
	
	@Override
	public boolean processJSON(JSONObject json) {
		V3ParseHelper parser = new V3ParseHelper();
		JSONObject result = parser.dictionary(json, "GetTopicResult", true);
		if(result != null) {
			Tag tag = parser.topic(result);
			setTag(tag);
		}
		
		// Success depends only on the parser's error flag; when no result dictionary comes back,
		// setTag is skipped and any earlier tag stays.
		return parser.hasError() ? false : true;
	}
	
}
