/*
 * Keeps a squad player's id, name, position and shirt number in final fields that are set once,
 * either by the public constructor or from a parcel. writeToParcel writes the superclass data and
 * then the four fields in the order the parcel constructor reads them back.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * A player of a team's squad, with the position the squad is grouped by and the shirt number
 * (0 when unknown).
 */
public class SoccerPlayer extends Entity {

    private static final long serialVersionUID = 7349263616080815236L;

    private final String id;
    private final String name;
    private final String position;
    /**
     * Stored as given; nothing here checks its range.
     */
    private final int number;

    /**
     * Values are kept as passed, nulls included.
     */
    public SoccerPlayer(String id, String name, String position, int number) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.number = number;
    }

    /**
     * Parcel reads mirror writeToParcel: superclass first, then id, name, position and number.
     * Changing one side alone misaligns every later value.
     */
    protected SoccerPlayer(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        position = source.readString();
        number = source.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(position);
        dest.writeInt(number);
    }

    public static final Parcelable.Creator<SoccerPlayer> CREATOR = new Parcelable.Creator<SoccerPlayer>() {
        @Override
        public SoccerPlayer createFromParcel(Parcel source) {
            return new SoccerPlayer(source);
        }

        @Override
        public SoccerPlayer[] newArray(int size) {
            return new SoccerPlayer[size];
        }
    };
}
