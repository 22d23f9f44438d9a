/*
 * Holds a stage name and its divisions in a list the stage owns. Both constructors fill that list:
 * the public one copies the given list, and the parcel one reads a typed list of divisions after
 * the superclass data and the name.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage of a competition (e.g. "Regular season"), with its divisions.
 */
public class SoccerStage extends Entity {

    private static final long serialVersionUID = -8395207426193301719L;

    private final String name;
    /**
     * Initialised at declaration, so it exists before either constructor body adds to it or
     * readTypedList fills it.
     */
    private final List<SoccerDivision> items = new ArrayList<>();

    public SoccerStage(String name, List<SoccerDivision> items) {
        this.name = name;
        this.items.addAll(items);
    }

    protected SoccerStage(Parcel source) {
        super(source);
        name = source.readString();
        source.readTypedList(items, SoccerDivision.CREATOR);
    }

    public String getName() {
        return name;
    }

    public List<SoccerDivision> getDivisions() {
        // Returns the owned list itself, so a caller's changes alter this stage.
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<SoccerStage> CREATOR = new Parcelable.Creator<SoccerStage>() {
        @Override
        public SoccerStage createFromParcel(Parcel source) {
            return new SoccerStage(source);
        }

        @Override
        public SoccerStage[] newArray(int size) {
            return new SoccerStage[size];
        }
    };
}
