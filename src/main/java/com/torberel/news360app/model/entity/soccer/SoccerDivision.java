/*
 * A named group of soccer rankings, parcelled as the name followed by the ranking list. The list
 * is final and created empty. The constructor copies the given rankings into it, and the Parcel
 * constructor fills it through SoccerRanking.CREATOR in the order writeToParcel wrote the entries.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a standings table (e.g. "Group A"), with its rankings in table order.
 */
public class SoccerDivision extends Entity {

    private static final long serialVersionUID = 6028310664307513101L;

    private final String name;
    private final List<SoccerRanking> items = new ArrayList<>();

    public SoccerDivision(String name, List<SoccerRanking> items) {
        this.name = name;
        // Copies the entries, so later changes to the caller's list do not show here; a null list
        // throws NullPointerException.
        this.items.addAll(items);
    }

    protected SoccerDivision(Parcel source) {
        super(source);
        name = source.readString();
        source.readTypedList(items, SoccerRanking.CREATOR);
    }

    public String getName() {
        return name;
    }

    public List<SoccerRanking> getRankings() {
        // Returns the live list, so callers can reorder or edit the rankings in place.
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<SoccerDivision> CREATOR = new Parcelable.Creator<SoccerDivision>() {
        @Override
        public SoccerDivision createFromParcel(Parcel source) {
            return new SoccerDivision(source);
        }

        @Override
        public SoccerDivision[] newArray(int size) {
            return new SoccerDivision[size];
        }
    };
}
