/*
 * Holds the followed themes of the home feed, parcelled as an array after the Theme fields.
 * getThemes hands out the live list. setThemes stores a fresh ArrayList copy of the list it gets,
 * or an empty list for null, so the caller's list is never shared.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's home feed; it holds the themes the user follows, in menu order. The list is changed
 * in place by Profile, so it stays mutable.
 */
public class Home extends Theme {

    private static final long serialVersionUID = -737425302939458160L;

    /**
     * Not final, because setThemes replaces it; anyone holding an earlier getThemes result keeps
     * the old list after a set.
     */
    private List<Theme> themes = new ArrayList<>();

    public Home() {
    }

    protected Home(Parcel source) {
        super(source);
        themes.addAll(Arrays.asList(Theme.getThemes(source.readParcelableArray(Theme.class.getClassLoader()))));
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes != null ? new ArrayList<>(themes) : new ArrayList<Theme>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelableArray writes each element's class along with it, so Topic, Source or
        // Object entries read back as their own types.
        dest.writeParcelableArray(themes.toArray(new Parcelable[themes.size()]), flags);
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel source) {
            return new Home(source);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };
}
