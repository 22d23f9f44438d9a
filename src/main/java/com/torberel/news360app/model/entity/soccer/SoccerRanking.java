/*
 * Carries one standings row: a team plus its place, games played, won, drawn and lost, goals for
 * and against, and points, all fixed at construction. The numbers are stored exactly as given; the
 * only derived value is the goal difference, which is computed on each call. Parceling writes the
 * team as a nested parcelable and then the eight ints, and the parcel constructor reads them back
 * in that same order.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * One row of a standings table: a team's place and record.
 */
public class SoccerRanking extends Entity {

    private static final long serialVersionUID = -4327466412452931546L;

    private final SoccerTeam team;
    /**
     * The place in the table, taken as given rather than computed from the points.
     */
    private final int position;
    private final int played;
    private final int won;
    private final int drawn;
    private final int lost;
    private final int goalsFor;
    private final int goalsAgainst;
    private final int points;

    /**
     * No field is checked against another: nothing requires won + drawn + lost to equal played, or
     * points to follow from the results.
     */
    public SoccerRanking(SoccerTeam team, int position, int played, int won, int drawn, int lost,
                         int goalsFor, int goalsAgainst, int points) {
        this.team = team;
        this.position = position;
        this.played = played;
        this.won = won;
        this.drawn = drawn;
        this.lost = lost;
        this.goalsFor = goalsFor;
        this.goalsAgainst = goalsAgainst;
        this.points = points;
    }

    protected SoccerRanking(Parcel source) {
        super(source);
        // The team is read first, matching writeToParcel; an int read out of place would shift
        // every later column of the row.
        team = source.readParcelable(SoccerTeam.class.getClassLoader());
        position = source.readInt();
        played = source.readInt();
        won = source.readInt();
        drawn = source.readInt();
        lost = source.readInt();
        goalsFor = source.readInt();
        goalsAgainst = source.readInt();
        points = source.readInt();
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public int getPosition() {
        return position;
    }

    public int getPlayed() {
        return played;
    }

    public int getWon() {
        return won;
    }

    public int getDrawn() {
        return drawn;
    }

    public int getLost() {
        return lost;
    }

    public int getGoalsFor() {
        return goalsFor;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    public int getGoalDifference() {
        // Not stored, so it cannot drift from the two goal counts: 30 for and 42 against gives
        // -12.
        return goalsFor - goalsAgainst;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(team, flags);
        dest.writeInt(position);
        dest.writeInt(played);
        dest.writeInt(won);
        dest.writeInt(drawn);
        dest.writeInt(lost);
        dest.writeInt(goalsFor);
        dest.writeInt(goalsAgainst);
        dest.writeInt(points);
    }

    public static final Parcelable.Creator<SoccerRanking> CREATOR = new Parcelable.Creator<SoccerRanking>() {
        @Override
        public SoccerRanking createFromParcel(Parcel source) {
            return new SoccerRanking(source);
        }

        @Override
        public SoccerRanking[] newArray(int size) {
            return new SoccerRanking[size];
        }
    };
}
