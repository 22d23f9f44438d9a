package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One league of the standings list, titled by the league's name; its items are the league's
 * divisions, each followed by its rankings.
 */
public class LeagueGroup extends ExpandableGroup<Parcelable> {

    private SoccerLeague league;

    public LeagueGroup(SoccerLeague league, List<Parcelable> items) {
        super(league.getName(), items);
        this.league = league;
    }

    public SoccerLeague getLeague() {
        return league;
    }
}
