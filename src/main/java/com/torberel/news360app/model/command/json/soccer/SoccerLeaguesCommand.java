/*
 * Fetches every league, with the user id as the only query parameter, and collects the parsed
 * leagues into result.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every league the soccer service covers: "<server>/v5/soccer/leagues?user_id=<uid>", answered
 * with {items:[league]}.
 */
public class SoccerLeaguesCommand extends JSONV5Command {

    /**
     * Filled only by processJSON and never cleared, so it is empty until a response has been
     * processed.
     */
    private List<SoccerLeague> result = new ArrayList<>();

    public List<SoccerLeague> getResult() {
        return result;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/v5/soccer/leagues?user_id=%s", getServer(), getUser(context));
    }

    @Override
    public String getStatisticsAction() {
        return "soccer leagues";
    }

    /**
     * Each items entry goes through optJSONObject, which yields null for a non-object, and then
     * through soccerLeague. Only non-null leagues are kept, in array order. Success means the
     * parser reports no error; leagues already added stay either way.
     */
    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                SoccerLeague league = parser.soccerLeague(items.optJSONObject(i));
                if (league != null) {
                    result.add(league);
                }
            }
        }
        return !parser.hasError();
    }
}
