/*
 * Stores a match clock as two second counts, fixed at construction, and parcels them as two longs
 * after the superclass data. Example: regular 5400 and additional 180 is 90 minutes plus 3 minutes
 * of stoppage time; regular -600 means kick-off is ten minutes away.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * A match time in seconds: the regular time (negative before kick-off: the time left until it)
 * and the additional (stoppage) time played beyond it.
 */
public class SoccerTime extends Entity {

    private static final long serialVersionUID = -2461207342066466706L;

    private final long regular;
    private final long additional;

    /**
     * Values are kept as given; nothing checks that additional is zero before kick-off.
     */
    public SoccerTime(long regular, long additional) {
        this.regular = regular;
        this.additional = additional;
    }

    protected SoccerTime(Parcel source) {
        super(source);
        // Regular is read before additional, as writeToParcel writes them.
        regular = source.readLong();
        additional = source.readLong();
    }

    public long getRegular() {
        return regular;
    }

    public long getAdditional() {
        return additional;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(regular);
        dest.writeLong(additional);
    }

    public static final Parcelable.Creator<SoccerTime> CREATOR = new Parcelable.Creator<SoccerTime>() {
        @Override
        public SoccerTime createFromParcel(Parcel source) {
            return new SoccerTime(source);
        }

        @Override
        public SoccerTime[] newArray(int size) {
            return new SoccerTime[size];
        }
    };
}
