package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups recommended entities by league: a group per league, in the order a league first shows up
 * either itself or as a team's league, with its recommended teams in the order given. A league
 * given only through its teams is the teams' copy of it. Teams with no league are left out, as
 * they have no header to go under.
 */
public class SoccerRecommendationsBuilder {

    public List<TeamGroup> build(List<SoccerEntity> entities) {
        Map<String, TeamGroup> groups = new LinkedHashMap<>();
        for (SoccerEntity entity : entities) {
            if (entity instanceof SoccerLeague) {
                SoccerLeague league = (SoccerLeague)entity;
                TeamGroup group = getGroup(groups, league);
                // The league's own entry wins over a team's copy of it.
                group.league = league;
            } else if (entity instanceof SoccerTeam) {
                SoccerTeam team = (SoccerTeam)entity;
                if (team.getLeague() != null) {
                    getGroup(groups, team.getLeague()).teams.add(team);
                }
            }
        }
        return new ArrayList<>(groups.values());
    }

    private TeamGroup getGroup(Map<String, TeamGroup> groups, SoccerLeague league) {
        TeamGroup group = groups.get(league.getId());
        if (group == null) {
            group = new TeamGroup(league);
            groups.put(league.getId(), group);
        }
        return group;
    }

    public static class TeamGroup {
        public SoccerLeague league;
        public List<SoccerTeam> teams = new ArrayList<>();

        TeamGroup(SoccerLeague league) {
            this.league = league;
        }
    }
}
