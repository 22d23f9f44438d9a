package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.Attitude;

/**
 * Theme attributes with the profile attitude to the theme
 */
public class ProfileThemeAttributes extends ThemeAttributes {
    private static final long serialVersionUID = 3873251415078739713L;

    /**
     * New instances start as UNDEFINED, but a parcel read returns whatever was written, including
     * null if null was set.
     */
    private Attitude attitude = Attitude.UNDEFINED;

    /**
     * Constructor
     */
    public ProfileThemeAttributes() {}

    /**
     * Constructor for Parcelable
     * @param source Parcelable source
     */
    public ProfileThemeAttributes(Parcel source) {
        // Parent fields come first in the parcel; the attitude is read last, matching
        // writeToParcel.
        super(source);

        attitude = (Attitude) source.readParcelable(Attitude.class.getClassLoader());
    }

    /**
     * Theme attitude
     * @return Theme attitude
     */
    public Attitude getAttitude() {
        return attitude;
    }

    /**
     * Set theme attitude
     * @param attitude Theme attitude
     */
    public void setAttitude(Attitude attitude) {
        this.attitude = attitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the parent's fields; keep this order in step with the parcel constructor.
        dest.writeParcelable(attitude, flags);
    }

    /**
     * Parcel Creator
     */
    public static final Parcelable.Creator<ProfileThemeAttributes> CREATOR = new Parcelable.Creator<ProfileThemeAttributes>() {
        @Override
        public ProfileThemeAttributes createFromParcel(Parcel source) {
            return new ProfileThemeAttributes(source);
        }

        @Override
        public ProfileThemeAttributes[] newArray(int size) {
            return new ProfileThemeAttributes[size];
        }
    };
}
