package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the title menu: every league in the given order, each with the teams of it the user
 * follows (profile themes whose soccer entity is a team of that league), in profile order.
 */
public class SoccerDetailsTitleMenuDataBuilder {

    public List<Group> build(List<SoccerLeague> leagues, List<Theme> themes) {
        List<Group> groups = new ArrayList<>();
        for (SoccerLeague league : leagues) {
            Group group = new Group(league);
            for (Theme theme : themes) {
                if (theme.getSoccerEntity() instanceof SoccerTeam) {
                    SoccerTeam team = (SoccerTeam)theme.getSoccerEntity();
                    if (team.getLeague() != null && league.getId() != null && league.getId().equals(team.getLeague().getId())) {
                        group.teams.add(team);
                    }
                }
            }
            groups.add(group);
        }
        return groups;
    }

    public static class Group {
        public SoccerLeague league;
        public List<SoccerTeam> teams = new ArrayList<>();

        Group(SoccerLeague league) {
            this.league = league;
        }
    }
}
