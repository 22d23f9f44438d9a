/*
 * Shaped like the following holder but asks for the "home" details: createCommand sends no id, and
 * onDataLoaded feeds the returned standings and matches to the base holder.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;

import java.util.List;

/**
 * Soccer home: the standings and matches of the leagues the server puts on the user's home.
 */
public class SoccerHomeDetailsHolder extends SoccerDetailsHolder {

    public SoccerHomeDetailsHolder() {
    }

    @Override
    protected Command createCommand() {
        // The "home" kind needs no entity id, so null is sent.
        return new SoccerDetailsCommand("home", null);
    }

    @Override
    protected void onDataLoaded(Command command) {
        // Safe cast: the command passed in is a SoccerDetailsCommand like the one createCommand
        // returns.
        SoccerDetailsCommand detailsCommand = (SoccerDetailsCommand)command;
        onStandingsListLoaded(detailsCommand.getStandings());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        // The matches holder gets no league or team.
        return new SoccerMatchesHolder(matches, isFixtures);
    }

    /**
     * Nothing is written. CREATOR builds an empty holder, so loaded standings and matches do not
     * survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SoccerHomeDetailsHolder> CREATOR = new Parcelable.Creator<SoccerHomeDetailsHolder>() {
        @Override
        public SoccerHomeDetailsHolder createFromParcel(Parcel source) {
            return new SoccerHomeDetailsHolder();
        }

        @Override
        public SoccerHomeDetailsHolder[] newArray(int size) {
            return new SoccerHomeDetailsHolder[size];
        }
    };
}
