/*
 * Overrides every hook of SoccerDetailsHolder so that it never builds a request: loadDetails hands
 * the stored error straight to the completion. The error is the only state that goes into a Parcel
 * and comes back out through CREATOR.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;

import java.util.List;

/**
 * Stands for a screen that failed before it knew what to load: it has nothing to load and only
 * reports its error, so it counts as loaded.
 */
public class SoccerErrorDetailsHolder extends SoccerDetailsHolder {

    public SoccerErrorDetailsHolder(Exception error) {
        this.error = error;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadDetails(Loader.LoaderCompletion completion) {
        if (completion != null) {
            // Runs the completion at once, on the caller's thread, with null data and the stored
            // error; no loader is involved.
            completion.invoke(null, error);
        }
    }

    @Override
    protected Command createCommand() {
        // Null, as there is nothing to request; loadDetails in this class does not call it.
        return null;
    }

    @Override
    protected void onDataLoaded(Command command) {
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures) {
        return new SoccerMatchesHolder(matches, isFixtures);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(error);
    }

    public static final Parcelable.Creator<SoccerErrorDetailsHolder> CREATOR = new Parcelable.Creator<SoccerErrorDetailsHolder>() {
        @Override
        public SoccerErrorDetailsHolder createFromParcel(Parcel source) {
            // Reads the error back the way writeToParcel wrote it and casts it to Exception, the
            // constructor's type.
            return new SoccerErrorDetailsHolder((Exception)source.readSerializable());
        }

        @Override
        public SoccerErrorDetailsHolder[] newArray(int size) {
            return new SoccerErrorDetailsHolder[size];
        }
    };
}
