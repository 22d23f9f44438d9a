/*
 * Lists the attitudes a profile can take toward a theme, and parcels each one as its constant
 * name. Reading turns the name back with valueOf, so renaming a constant breaks reading a parcel
 * written under the old name.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the profile relates to a theme. Parcelled by name, so constants may be reordered.
 */
public enum Attitude implements Parcelable {
    UNDEFINED,
    LIKED,
    DISLIKED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<Attitude> CREATOR = new Parcelable.Creator<Attitude>() {
        @Override
        public Attitude createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null string.
            return Attitude.valueOf(source.readString());
        }

        @Override
        public Attitude[] newArray(int size) {
            return new Attitude[size];
        }
    };
}
