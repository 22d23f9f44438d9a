/*
 * A Theme that also carries a list of sub-themes, parcelled as an array after the Theme fields.
 * The list is final and created empty, so it is never null. getThemes returns the live list, so
 * callers add or remove sub-themes through it.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed feed category of the app (top stories); its id comes from resources.
 */
public class Category extends Theme {

    private static final long serialVersionUID = 7925110465093528014L;

    private final List<Theme> themes = new ArrayList<>();

    public Category() {
    }

    public Category(long id, String name) {
        super(id, name);
    }

    protected Category(Parcel source) {
        super(source);
        // Reads the array with Theme's class loader, then copies it through Theme.getThemes, which
        // turns a null array into an empty one and casts each element to Theme.
        themes.addAll(Arrays.asList(Theme.getThemes(source.readParcelableArray(Theme.class.getClassLoader()))));
    }

    /**
     * The category's sub-themes.
     */
    public List<Theme> getThemes() {
        return themes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelableArray records each element's class, so sub-themes of different Theme
        // subclasses come back as their own types.
        dest.writeParcelableArray(themes.toArray(new Theme[0]), flags);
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
