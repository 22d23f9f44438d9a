/*
 * Base for theme attributes with no fields of its own. It does not override writeToParcel, so it
 * parcels only the Entity part, and its CREATOR rebuilds a plain ThemeAttributes.
 */
package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * Extra facts about a theme that depend on where it is shown (profile, recommendations).
 */
public class ThemeAttributes extends Entity {

    private static final long serialVersionUID = -1380932722311839361L;

    public ThemeAttributes() {
    }

    /**
     * Subclasses such as RecommendationThemeAttributes chain to this constructor before they read
     * their own fields.
     */
    public ThemeAttributes(Parcel source) {
        super(source);
    }

    /**
     * Used directly, this CREATOR builds a plain ThemeAttributes, so a subclass with extra fields
     * needs its own CREATOR to read them.
     */
    public static final Parcelable.Creator<ThemeAttributes> CREATOR = new Parcelable.Creator<ThemeAttributes>() {
        @Override
        public ThemeAttributes createFromParcel(Parcel source) {
            return new ThemeAttributes(source);
        }

        @Override
        public ThemeAttributes[] newArray(int size) {
            return new ThemeAttributes[size];
        }
    };
}
