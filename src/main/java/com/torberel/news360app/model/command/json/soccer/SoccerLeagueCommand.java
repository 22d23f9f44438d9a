/*
 * Fetches the teams of one league. url puts the encoded league id into the path and takes the user
 * id from getUser, and processJSON fills teams from the items array of the answer. teams starts
 * empty and only grows when a response is processed.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teams of one league: "<server>/v5/soccer/leagues/<id>/teams?user_id=<uid>", answered with
 * {items:[team]}.
 */
public class SoccerLeagueCommand extends JSONV5Command {

    private String leagueId;
    private List<SoccerTeam> teams = new ArrayList<>();

    public SoccerLeagueCommand(String leagueId) {
        this.leagueId = leagueId;
    }

    public List<SoccerTeam> getTeams() {
        return teams;
    }

    @Override
    public String url(Context context) {
        // leagueId is URL-encoded so that a value containing a slash stays in one path segment;
        // e.g. "a/b" becomes a%2Fb.
        return String.format(Locale.US, "%s/v5/soccer/leagues/%s/teams?user_id=%s", getServer(), URLEncoder.encode(leagueId), getUser(context));
    }

    @Override
    public String getStatisticsAction() {
        return "soccer league";
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        // items is read with the flag true. An entry that soccerTeam maps to null is skipped, and
        // the others keep their array order. The command fails only if the parser reports an
        // error, and teams added before that stay in the list.
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                SoccerTeam team = parser.soccerTeam(items.optJSONObject(i));
                if (team != null) {
                    teams.add(team);
                }
            }
        }
        return !parser.hasError();
    }
}
