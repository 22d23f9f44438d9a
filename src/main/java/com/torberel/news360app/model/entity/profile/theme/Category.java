package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fixed feed category of the app (top stories); its id comes from resources.
 */
public class Category extends Theme {

    private static final long serialVersionUID = 7925110465093528014L;

    public Category() {
    }

    public Category(long id, String name) {
        super(id, name);
    }

    protected Category(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
