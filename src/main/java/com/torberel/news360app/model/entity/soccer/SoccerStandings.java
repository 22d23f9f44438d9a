/*
 * Groups one league's standings by stage: the league and an owned list of stages, each of which
 * holds divisions. The public constructor copies the given stages, so later changes to that list
 * leave these standings unchanged. The parcel constructor reads the league and then the stage
 * list, in the order writeToParcel writes them.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The standings of one league, by stage.
 */
public class SoccerStandings extends Entity {

    private static final long serialVersionUID = -1169658226802366062L;

    private final SoccerLeague league;
    private final List<SoccerStage> stages = new ArrayList<>();

    public SoccerStandings(SoccerLeague league, List<SoccerStage> stages) {
        this.league = league;
        // A null list fails with NullPointerException; an empty list gives standings without
        // stages.
        this.stages.addAll(stages);
    }

    protected SoccerStandings(Parcel source) {
        super(source);
        league = source.readParcelable(SoccerLeague.class.getClassLoader());
        source.readTypedList(stages, SoccerStage.CREATOR);
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public List<SoccerStage> getStages() {
        // The owned list, not a copy.
        return stages;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(league, flags);
        dest.writeTypedList(stages);
    }

    public static final Parcelable.Creator<SoccerStandings> CREATOR = new Parcelable.Creator<SoccerStandings>() {
        @Override
        public SoccerStandings createFromParcel(Parcel source) {
            return new SoccerStandings(source);
        }

        @Override
        public SoccerStandings[] newArray(int size) {
            return new SoccerStandings[size];
        }
    };
}
