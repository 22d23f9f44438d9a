/*
 * Every request sends the league id. The league object starts null when the holder is built from
 * an id and is filled in by the first response that carries one. onDataLoaded then passes
 * standings and matches to the base holder, and createMatchHolder ties each matches holder to the
 * current league.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;

import java.util.List;

/**
 * One league: its standings, fixtures and results. Built from the id alone, the league itself
 * arrives with the details.
 */
public class SoccerLeagueDetailsHolder extends SoccerDetailsHolder {

    private String leagueId;
    private SoccerLeague league;

    public SoccerLeagueDetailsHolder(SoccerLeague league) {
        // Chained so the id always comes from the league; a null league throws a
        // NullPointerException here.
        this(league.getId());
        this.league = league;
    }

    public SoccerLeagueDetailsHolder(String leagueId) {
        this.leagueId = leagueId;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    @Override
    protected Command createCommand() {
        return new SoccerDetailsCommand("league", leagueId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        SoccerDetailsCommand detailsCommand = (SoccerDetailsCommand)command;
        // A response without a league keeps the one already held rather than clearing it.
        if (detailsCommand.getLeague() != null) {
            league = detailsCommand.getLeague();
        }
        onStandingsListLoaded(detailsCommand.getStandings());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        // Passes the league as it is now, which is still null if the holder was built from an id
        // and no response has carried a league.
        return new SoccerMatchesHolder(league, matches, isFixtures);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(leagueId);
        dest.writeParcelable(league, flags);
    }

    public static final Parcelable.Creator<SoccerLeagueDetailsHolder> CREATOR = new Parcelable.Creator<SoccerLeagueDetailsHolder>() {
        @Override
        public SoccerLeagueDetailsHolder createFromParcel(Parcel source) {
            SoccerLeagueDetailsHolder holder = new SoccerLeagueDetailsHolder(source.readString());
            // Read in the order writeToParcel wrote them, id first and then the league, which may
            // come back null.
            holder.league = source.readParcelable(SoccerLeague.class.getClassLoader());
            return holder;
        }

        @Override
        public SoccerLeagueDetailsHolder[] newArray(int size) {
            return new SoccerLeagueDetailsHolder[size];
        }
    };
}
