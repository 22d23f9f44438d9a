package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.network.command.Command;

import java.util.List;

/**
 * One match: its live comments and the standings of its league. Each load brings the match again,
 * so its score and state stay current. Built from the event id alone, the match arrives with the
 * details.
 */
public class SoccerMatchDetailsHolder extends SoccerDetailsHolder {

    private String eventId;
    private SoccerMatch match;
    private List<SoccerComment> comments;

    public SoccerMatchDetailsHolder(SoccerMatch match) {
        this(match.getEventId());
        this.match = match;
    }

    public SoccerMatchDetailsHolder(String eventId) {
        this.eventId = eventId;
    }

    public SoccerMatch getMatch() {
        return match;
    }

    /**
     * Null until the details have loaded.
     */
    public List<SoccerComment> getComments() {
        return comments;
    }

    @Override
    protected Command createCommand() {
        return new SoccerDetailsCommand("match", eventId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        SoccerDetailsCommand detailsCommand = (SoccerDetailsCommand)command;
        if (detailsCommand.getMatch() != null) {
            match = detailsCommand.getMatch();
        }
        comments = detailsCommand.getComments();
        onStandingsListLoaded(detailsCommand.getStandings());
    }

    /**
     * A match screen has no fixtures or results pages, so its details never build match holders.
     */
    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        return new SoccerMatchesHolder(matches, isFixtures);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeParcelable(match, flags);
    }

    public static final Parcelable.Creator<SoccerMatchDetailsHolder> CREATOR = new Parcelable.Creator<SoccerMatchDetailsHolder>() {
        @Override
        public SoccerMatchDetailsHolder createFromParcel(Parcel source) {
            SoccerMatchDetailsHolder holder = new SoccerMatchDetailsHolder(source.readString());
            holder.match = source.readParcelable(SoccerMatch.class.getClassLoader());
            return holder;
        }

        @Override
        public SoccerMatchDetailsHolder[] newArray(int size) {
            return new SoccerMatchDetailsHolder[size];
        }
    };
}
