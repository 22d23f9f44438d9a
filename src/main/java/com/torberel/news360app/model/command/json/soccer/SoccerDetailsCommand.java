/*
 * Builds the details URL from a kind and an optional id, then splits the v5 answer into three
 * single objects (league, team, match) and four lists. Every key is read with the parser flag
 * false. The lists are filled through items, so a missing or null array simply leaves a list
 * empty. Until the command has been processed, the getters return null for the single objects and
 * empty lists for the rest.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a soccer details screen shows: "<server>/v5/soccer/details/<kind>[/<id>]?user_id=<uid>",
 * kind being home, following, league, team or match. The answer is
 * {league?, team?, match?, standings:[], matches:[], players:[], comments:[]}; each screen reads
 * the parts it shows.
 */
public class SoccerDetailsCommand extends JSONV5Command {

    /**
     * kind is the path segment after details/. When id is non-null, it is URL-encoded and appended
     * as one more segment.
     */
    private String kind;
    private String id;

    private SoccerLeague league;
    private SoccerTeam team;
    private SoccerMatch match;
    private List<SoccerStandings> standings = new ArrayList<>();
    private List<SoccerMatch> matches = new ArrayList<>();
    private List<SoccerPlayer> players = new ArrayList<>();
    private List<SoccerComment> comments = new ArrayList<>();

    public SoccerDetailsCommand(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public SoccerMatch getMatch() {
        return match;
    }

    public List<SoccerStandings> getStandings() {
        return standings;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    public List<SoccerPlayer> getPlayers() {
        return players;
    }

    public List<SoccerComment> getComments() {
        return comments;
    }

    @Override
    public String url(Context context) {
        // Because id is encoded, a slash in it stays inside one segment; e.g. kind "team" with id
        // "a/b" gives team/a%2Fb. A null id gives just the kind.
        String path = id != null ? kind + "/" + URLEncoder.encode(id) : kind;
        return String.format(Locale.US, "%s/v5/soccer/details/%s?user_id=%s", getServer(), path, getUser(context));
    }

    @Override
    public String getStatisticsAction() {
        return "soccer details";
    }

    /**
     * The single objects are assigned from whatever the parser returns for their dictionaries, and
     * the four lists get one parsed element per object entry, in array order. Success depends only
     * on the parser's error flag after all seven keys are read.
     */
    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        league = parser.soccerLeague(parser.dictionary(json, "league", false));
        team = parser.soccerTeam(parser.dictionary(json, "team", false));
        match = parser.soccerMatch(parser.dictionary(json, "match", false));
        for (JSONObject item : items(parser, json, "standings")) {
            standings.add(parser.soccerStandings(item));
        }
        for (JSONObject item : items(parser, json, "matches")) {
            matches.add(parser.soccerMatch(item));
        }
        for (JSONObject item : items(parser, json, "players")) {
            players.add(parser.soccerPlayer(item));
        }
        for (JSONObject item : items(parser, json, "comments")) {
            comments.add(parser.soccerComment(item));
        }
        return !parser.hasError();
    }

    /**
     * Collects the object entries of json[key] in order and drops entries that optJSONObject
     * cannot read as objects. A null array from the parser gives an empty list, so the loops in
     * processJSON need no null check.
     */
    private List<JSONObject> items(V5ParseHelper parser, JSONObject json, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = parser.array(json, key, false);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
