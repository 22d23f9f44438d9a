/*
 * Stands for soccer as a whole and adds no state of its own, so parceling it writes and reads only
 * what the superclass holds.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Soccer as a whole: the entity of the soccer home theme.
 */
public class SoccerSport extends SoccerEntity {

    private static final long serialVersionUID = 3431650981096117713L;

    public SoccerSport() {
    }

    /**
     * Nothing follows the superclass read, matching the inherited writeToParcel, which is not
     * overridden here.
     */
    protected SoccerSport(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<SoccerSport> CREATOR = new Parcelable.Creator<SoccerSport>() {
        @Override
        public SoccerSport createFromParcel(Parcel source) {
            return new SoccerSport(source);
        }

        @Override
        public SoccerSport[] newArray(int size) {
            return new SoccerSport[size];
        }
    };
}
