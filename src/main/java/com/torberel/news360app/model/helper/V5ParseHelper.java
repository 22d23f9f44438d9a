/*
 * Adds v5 shapes on top of the v4 reads. Standings are read level by level, stage, division and
 * ranking, and each level yields an empty list for a missing or malformed array, while the team,
 * position and league inside them stay required. Match and comment reads reuse the v4 team and
 * league parsers.
 */
package com.torberel.news360app.model.helper;

import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the entities of the v5 API: the v4 shapes plus an article's source and the soccer data
 * of cards and soccer screens.
 */
public class V5ParseHelper extends V4ParseHelper {

    /**
     * The source of an article; its type may be omitted.
     */
    public Source source(JSONObject json) {
        // Binding without checking "type" lets an article source parse when that key is absent; a
        // null json still yields a Source, with id 0 and a null name, and marks the helper failed.
        Source result = new Source();
        bindTheme(result, json);
        return result;
    }

    /**
     * A match of a soccer card, or null when it lacks a required value; unlike the other reads
     * this does not mark the helper as failed, so one bad match drops only itself.
     */
    public SoccerMatch tryParseWidgetSoccerMatch(JSONObject json) {
        // The throwaway helper's flag holds only this match's verdict; a missing event_id,
        // start_date or either team, or a required field inside them, makes it true.
        V5ParseHelper matchHelper = new V5ParseHelper();
        SoccerMatch match = matchHelper.soccerMatch(json);
        return matchHelper.hasError() ? null : match;
    }

    public SoccerStandings soccerStandings(JSONObject json) {
        List<SoccerStage> stages = new ArrayList<>();
        // objects() reads optional arrays, so missing stages give empty standings instead of an
        // error; the league below is still required.
        for (JSONObject stageJson : objects(json, "stages")) {
            List<SoccerDivision> divisions = new ArrayList<>();
            for (JSONObject divisionJson : objects(stageJson, "divisions")) {
                List<SoccerRanking> rankings = new ArrayList<>();
                for (JSONObject rankingJson : objects(divisionJson, "rankings")) {
                    // Team and position are required; the tallies default to 0 when absent.
                    rankings.add(new SoccerRanking(soccerTeam(dictionary(rankingJson, "team", true)),
                            integer(rankingJson, "position", true),
                            integer(rankingJson, "played", false),
                            integer(rankingJson, "won", false),
                            integer(rankingJson, "drawn", false),
                            integer(rankingJson, "lost", false),
                            integer(rankingJson, "goals_for", false),
                            integer(rankingJson, "goals_against", false),
                            integer(rankingJson, "points", false)));
                }
                divisions.add(new SoccerDivision(string(divisionJson, "name", false), rankings));
            }
            stages.add(new SoccerStage(string(stageJson, "name", false), divisions));
        }
        return new SoccerStandings(soccerLeague(dictionary(json, "league", true)), stages);
    }

    public SoccerPlayer soccerPlayer(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Only the name is required; a missing number reads as 0.
        return new SoccerPlayer(string(json, "id", false), string(json, "name", true),
                string(json, "position", false), integer(json, "number", false));
    }

    /**
     * type: comment | start | end | goal | substitution | injury | yellow_card |
     * second_yellow_card | red_card; an unknown type reads as comment.
     */
    public SoccerComment soccerComment(JSONObject json) {
        // Comment is the fallback when the type is unknown or missing.
        SoccerComment.Type type = SoccerComment.Type.Comment;
        String typeName = string(json, "type", true);
        if (typeName != null) {
            // Underscores are dropped and the rest is compared with each constant name ignoring
            // case, so "second_yellow_card" matches a constant spelled secondyellowcard in any
            // letter case.
            String constant = typeName.replace("_", "");
            for (SoccerComment.Type value : SoccerComment.Type.values()) {
                if (value.name().equalsIgnoreCase(constant)) {
                    type = value;
                }
            }
        }

        // Without a "time" object both readings are 0, since longValue on a null object gives 0
        // without an error when not required.
        JSONObject timeJson = dictionary(json, "time", false);
        SoccerTime time = new SoccerTime(longValue(timeJson, "regular", false), longValue(timeJson, "additional", false));

        return new SoccerComment(type, string(json, "text", false), string(json, "team_id", false), time,
                soccerPlayer(dictionary(json, "player", false)),
                soccerPlayer(dictionary(json, "in_player", false)),
                soccerPlayer(dictionary(json, "out_player", false)));
    }

    /**
     * Entries that are not objects are skipped and a missing array gives an empty list, so callers
     * can loop without null checks and no error is ever marked.
     */
    private List<JSONObject> objects(JSONObject json, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = array(json, key, false);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result;
    }
}
