package com.torberel.news360app.controller.cellfactory.headline;

import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups matches by league, leagues in the order their first match comes, matches in their given
 * order.
 */
public class SoccerScheduleDataBuilder {

    public static class Group {

        public final SoccerLeague league;
        public final List<SoccerMatch> matches = new ArrayList<>();

        public Group(SoccerLeague league) {
            this.league = league;
        }
    }

    /**
     * Takes at most maxMatchCount matches, from the start of the list.
     */
    public List<Group> build(List<SoccerMatch> matches, int maxMatchCount) {
        Map<String, Group> groups = new LinkedHashMap<>();
        int count = 0;
        for (SoccerMatch match : matches) {
            if (count == maxMatchCount) {
                break;
            }
            SoccerLeague league = match.getLeague();
            String key = league != null ? league.getId() : null;
            Group group = groups.get(key);
            if (group == null) {
                group = new Group(league);
                groups.put(key, group);
            }
            group.matches.add(match);
            count++;
        }
        return new ArrayList<>(groups.values());
    }
}
