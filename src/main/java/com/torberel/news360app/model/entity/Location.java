/*
 * Keeps a location's id, name and optional coordinates, and carries them across a Parcel in a
 * fixed order: the parent's part, id, name, a 1 or 0 coordinates flag, latitude and longitude.
 * Coordinates count only after setLocation is called, and getLocation builds a new android
 * Location from them on each call.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's place for local news: a city id and name, and coordinates when known. The
 * coordinates are kept as numbers, since android.location.Location is not Serializable.
 */
public class Location extends Entity {

    private static final long serialVersionUID = -2101945322540339611L;

    private int id;
    private String name;
    /**
     * Tells set coordinates apart from the zero defaults, since 0, 0 is itself a valid point.
     */
    private boolean hasCoordinates;
    private double latitude;
    private double longitude;

    public Location() {
    }

    protected Location(Parcel source) {
        super(source);
        id = source.readInt();
        name = source.readString();
        hasCoordinates = source.readInt() == 1;
        latitude = source.readDouble();
        longitude = source.readDouble();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also sets the flag, and no method here clears it again.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasCoordinates = true;
    }

    /**
     * A new android Location at the coordinates, or null when none were set.
     */
    public android.location.Location getLocation() {
        if (!hasCoordinates) {
            return null;
        }
        // The string is only the provider name of the returned Location.
        android.location.Location result = new android.location.Location("profile");
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(hasCoordinates ? 1 : 0);
        // Latitude and longitude are written even when there are no coordinates, so the reader
        // always takes the same number of values.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
