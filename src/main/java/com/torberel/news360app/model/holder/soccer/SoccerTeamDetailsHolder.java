/*
 * Every request sends the team id. The team object starts null when the holder is built from an id
 * and is filled in by the first response that carries one. Each load replaces the squad, keeps the
 * team when the response has none, and passes standings and matches to the base holder;
 * createMatchHolder ties matches holders to the team.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.network.command.Command;

import java.util.List;

/**
 * One team: the standings of its league, its fixtures and results, and its squad. Built from the
 * id alone, the team itself arrives with the details.
 */
public class SoccerTeamDetailsHolder extends SoccerDetailsHolder {

    private String teamId;
    private SoccerTeam team;
    private List<SoccerPlayer> players;

    public SoccerTeamDetailsHolder(SoccerTeam team) {
        // A null team throws a NullPointerException here, before any id is stored.
        this(team.getId());
        this.team = team;
    }

    public SoccerTeamDetailsHolder(String teamId) {
        this.teamId = teamId;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    /**
     * Null until the details have loaded.
     */
    public List<SoccerPlayer> getPlayers() {
        return players;
    }

    @Override
    protected Command createCommand() {
        return new SoccerDetailsCommand("team", teamId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        SoccerDetailsCommand detailsCommand = (SoccerDetailsCommand)command;
        if (detailsCommand.getTeam() != null) {
            team = detailsCommand.getTeam();
        }
        // Unlike the team, the squad is not kept from an earlier load: whatever the response holds
        // replaces it.
        players = detailsCommand.getPlayers();
        onStandingsListLoaded(detailsCommand.getStandings());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        return new SoccerMatchesHolder(team, matches, isFixtures);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and team are written, not the squad, so getPlayers returns null on a
        // restored holder until it loads again.
        dest.writeString(teamId);
        dest.writeParcelable(team, flags);
    }

    public static final Parcelable.Creator<SoccerTeamDetailsHolder> CREATOR = new Parcelable.Creator<SoccerTeamDetailsHolder>() {
        @Override
        public SoccerTeamDetailsHolder createFromParcel(Parcel source) {
            SoccerTeamDetailsHolder holder = new SoccerTeamDetailsHolder(source.readString());
            // Read in the same order as writeToParcel wrote them; the team read back may be null.
            holder.team = source.readParcelable(SoccerTeam.class.getClassLoader());
            return holder;
        }

        @Override
        public SoccerTeamDetailsHolder[] newArray(int size) {
            return new SoccerTeamDetailsHolder[size];
        }
    };
}
