/*
 * A Category subtype with no fields of its own; it parcels exactly what Category does, and its
 * CREATOR lets it come back as a GeoCategory rather than a plain Category. Theme equality compares
 * classes, so a GeoCategory never equals a Category with the same id.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The local news category, built from the profile location.
 */
public class GeoCategory extends Category {

    private static final long serialVersionUID = 2188290364513187207L;

    public GeoCategory() {
    }

    public GeoCategory(long id, String name) {
        super(id, name);
    }

    protected GeoCategory(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<GeoCategory> CREATOR = new Parcelable.Creator<GeoCategory>() {
        @Override
        public GeoCategory createFromParcel(Parcel source) {
            return new GeoCategory(source);
        }

        @Override
        public GeoCategory[] newArray(int size) {
            return new GeoCategory[size];
        }
    };
}
