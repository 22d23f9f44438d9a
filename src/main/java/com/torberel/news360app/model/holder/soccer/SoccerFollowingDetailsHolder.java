/*
 * Has no id of its own: createCommand asks for the "following" details, and onDataLoaded passes
 * the returned standings and matches to the base holder.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;

import java.util.List;

/**
 * The leagues and teams the user follows: their standings and matches. Paging the matches asks
 * for followed entities, as neither a league nor a team is set.
 */
public class SoccerFollowingDetailsHolder extends SoccerDetailsHolder {

    public SoccerFollowingDetailsHolder() {
    }

    @Override
    protected Command createCommand() {
        // The "following" kind names no single entity, so null is sent as the id.
        return new SoccerDetailsCommand("following", null);
    }

    @Override
    protected void onDataLoaded(Command command) {
        // The cast holds because the command handed back is a SoccerDetailsCommand, the type that
        // createCommand builds.
        SoccerDetailsCommand detailsCommand = (SoccerDetailsCommand)command;
        onStandingsListLoaded(detailsCommand.getStandings());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        // No league or team is passed, unlike the league and team holders.
        return new SoccerMatchesHolder(matches, isFixtures);
    }

    /**
     * Writes nothing, since the holder has no fields. CREATOR just builds a new one, so whatever
     * was loaded is not carried across.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SoccerFollowingDetailsHolder> CREATOR = new Parcelable.Creator<SoccerFollowingDetailsHolder>() {
        @Override
        public SoccerFollowingDetailsHolder createFromParcel(Parcel source) {
            return new SoccerFollowingDetailsHolder();
        }

        @Override
        public SoccerFollowingDetailsHolder[] newArray(int size) {
            return new SoccerFollowingDetailsHolder[size];
        }
    };
}
