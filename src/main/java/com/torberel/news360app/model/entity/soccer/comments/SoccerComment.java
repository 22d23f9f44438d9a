/*
 * Models one live-commentary entry: its type, text, team id, match time and up to three players,
 * all fixed at construction. The public constructor turns a null text into an empty string. The
 * parcel constructor reads the fields back in the order writeToParcel writes them, with the type
 * carried as its constant name and the time and players as nested parcelables, any of which may be
 * null.
 */
package com.torberel.news360app.model.entity.soccer.comments;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTime;

/**
 * A live commentary entry of a match. The team id is that of the team the event belongs to, or
 * null; the players are set as the type needs them (inPlayer and outPlayer for a substitution).
 */
public class SoccerComment extends Entity {

    private static final long serialVersionUID = 3958371004924612339L;

    /**
     * Parcelled by name. Comment is plain commentary text.
     */
    public enum Type {
        /**
         * Constants cross the parcel by name, so renaming one means a parcel holding the old name
         * fails in Type.valueOf.
         */
        Comment,
        Start,
        End,
        Goal,
        Substitution,
        Injury,
        YellowCard,
        SecondYellowCard,
        RedCard
    }

    private final Type type;
    private final String text;
    private final String teamId;
    private final SoccerTime time;
    private final SoccerPlayer player;
    private final SoccerPlayer inPlayer;
    private final SoccerPlayer outPlayer;

    public SoccerComment(Type type, String text, String teamId, SoccerTime time, SoccerPlayer player,
                         SoccerPlayer inPlayer, SoccerPlayer outPlayer) {
        this.type = type;
        // Only this constructor replaces a null text; the parcel path relies on the writer having
        // stored a non-null text.
        this.text = text != null ? text : "";
        this.teamId = teamId;
        this.time = time;
        this.player = player;
        this.inPlayer = inPlayer;
        this.outPlayer = outPlayer;
    }

    protected SoccerComment(Parcel source) {
        super(source);
        // valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for a null string.
        type = Type.valueOf(source.readString());
        text = source.readString();
        teamId = source.readString();
        time = source.readParcelable(SoccerTime.class.getClassLoader());
        player = source.readParcelable(SoccerPlayer.class.getClassLoader());
        inPlayer = source.readParcelable(SoccerPlayer.class.getClassLoader());
        outPlayer = source.readParcelable(SoccerPlayer.class.getClassLoader());
    }

    public Type getType() {
        return type;
    }

    /**
     * Never null; empty when the entry has no text.
     */
    public String getText() {
        return text;
    }

    public String getTeamId() {
        return teamId;
    }

    public SoccerTime getTime() {
        return time;
    }

    public SoccerPlayer getPlayer() {
        return player;
    }

    public SoccerPlayer getInPlayer() {
        return inPlayer;
    }

    public SoccerPlayer getOutPlayer() {
        return outPlayer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // type must not be null here, because name() on null throws NullPointerException; every
        // comment that is parcelled needs a type.
        dest.writeString(type.name());
        dest.writeString(text);
        dest.writeString(teamId);
        dest.writeParcelable(time, flags);
        // The three players go in a fixed order (player, inPlayer, outPlayer), which the parcel
        // constructor repeats.
        dest.writeParcelable(player, flags);
        dest.writeParcelable(inPlayer, flags);
        dest.writeParcelable(outPlayer, flags);
    }

    public static final Parcelable.Creator<SoccerComment> CREATOR = new Parcelable.Creator<SoccerComment>() {
        @Override
        public SoccerComment createFromParcel(Parcel source) {
            return new SoccerComment(source);
        }

        @Override
        public SoccerComment[] newArray(int size) {
            return new SoccerComment[size];
        }
    };
}
