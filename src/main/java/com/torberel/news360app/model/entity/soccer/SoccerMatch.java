/*
 * Describes one match (event id, start and end dates, both teams, league, tracking code and score)
 * and passes it between components as a Parcelable. The parcel constructor reads exactly what
 * writeToParcel writes, in the same order, and nests the teams and league as their own
 * parcelables. Dates go through readDate and writeDate, which encode a missing date as
 * Long.MIN_VALUE. isActive combines the start date, the current clock and the missing end date.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A match between two teams of a league. It has no end date until it is over.
 */
public class SoccerMatch extends SoccerEntity {

    private static final long serialVersionUID = 1519530707536458846L;

    private String eventId;
    private Date startDate;
    private Date endDate;
    private SoccerTeam homeTeam;
    private SoccerTeam awayTeam;
    private SoccerLeague league;
    private String trackingCode;
    private int homeScore;
    private int awayScore;

    public SoccerMatch() {
    }

    protected SoccerMatch(Parcel source) {
        super(source);
        eventId = source.readString();
        startDate = readDate(source);
        endDate = readDate(source);
        homeTeam = source.readParcelable(SoccerTeam.class.getClassLoader());
        awayTeam = source.readParcelable(SoccerTeam.class.getClassLoader());
        league = source.readParcelable(SoccerLeague.class.getClassLoader());
        trackingCode = source.readString();
        homeScore = source.readInt();
        awayScore = source.readInt();
    }

    /**
     * Reverses writeDate: Long.MIN_VALUE marks a null date and any other value is epoch
     * milliseconds, so a Date set to exactly Long.MIN_VALUE milliseconds also reads back as null.
     */
    private static Date readDate(Parcel source) {
        long time = source.readLong();
        return time != Long.MIN_VALUE ? new Date(time) : null;
    }

    private static void writeDate(Parcel dest, Date date) {
        // A long is written even for null so that every later field stays in its place in the
        // parcel.
        dest.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public SoccerTeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(SoccerTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    public SoccerTeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(SoccerTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public void setLeague(SoccerLeague league) {
        this.league = league;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    /**
     * Goals of the home team; 0 before kick-off.
     */
    public int getHomeScore() {
        return homeScore;
    }

    public void setHomeScore(int homeScore) {
        this.homeScore = homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public void setAwayScore(int awayScore) {
        this.awayScore = awayScore;
    }

    /**
     * True while the match is being played: it has started and has no end date yet.
     */
    public boolean isActive() {
        // Example: a start of 15:00, a clock of 15:30 and no end date give true. A start of 16:00
        // is after the clock, so the result is false. Once an end date is set the result is false
        // whatever the clock says, and a null start date is never active.
        return startDate != null && !startDate.after(new Date()) && endDate == null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor: superclass, event id, start, end, home
        // team, away team, league, tracking code, home score, away score.
        super.writeToParcel(dest, flags);
        dest.writeString(eventId);
        writeDate(dest, startDate);
        writeDate(dest, endDate);
        dest.writeParcelable(homeTeam, flags);
        dest.writeParcelable(awayTeam, flags);
        dest.writeParcelable(league, flags);
        dest.writeString(trackingCode);
        dest.writeInt(homeScore);
        dest.writeInt(awayScore);
    }

    public static final Parcelable.Creator<SoccerMatch> CREATOR = new Parcelable.Creator<SoccerMatch>() {
        @Override
        public SoccerMatch createFromParcel(Parcel source) {
            return new SoccerMatch(source);
        }

        @Override
        public SoccerMatch[] newArray(int size) {
            return new SoccerMatch[size];
        }
    };
}
