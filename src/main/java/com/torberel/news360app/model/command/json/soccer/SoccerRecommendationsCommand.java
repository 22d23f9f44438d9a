/*
 * Builds the recommendations request for the current user. When the JSON reply arrives, each
 * element of its items array is turned into a soccer entity by V5ParseHelper and kept in the order
 * received. Only processJSON fills the result list, so getResult stays empty until a reply has
 * been parsed.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leagues and teams suggested to follow: "<server>/v5/soccer/recommendations?user_id=<uid>",
 * answered with {items:[league or team, told apart by "type"]}.
 */
public class SoccerRecommendationsCommand extends JSONV5Command {

    /**
     * Only processJSON fills this list. It appends, so parsing a second reply would add to the
     * entries already here.
     */
    private List<SoccerEntity> result = new ArrayList<>();

    public List<SoccerEntity> getResult() {
        return result;
    }

    @Override
    public String url(Context context) {
        // Locale.US keeps the formatting independent of the device locale. The server and user id
        // come from the base command.
        return String.format(Locale.US, "%s/v5/soccer/recommendations?user_id=%s", getServer(), getUser(context));
    }

    @Override
    public String getStatisticsAction() {
        return "soccer recommendations";
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        JSONArray items = parser.array(json, "items", true);
        // With no items array the result stays empty, and success then depends only on the
        // helper's error state.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // An entry of an unknown type is skipped.
                SoccerEntity entity = parser.soccerEntity(items.optJSONObject(i));
                if (entity != null) {
                    result.add(entity);
                }
            }
        }
        // Success means the helper recorded no error. Entries that came back null were skipped
        // without counting as errors.
        return !parser.hasError();
    }
}
