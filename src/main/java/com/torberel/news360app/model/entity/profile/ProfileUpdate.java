package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One pending profile change for /v4/profile/sync: the object changed (e.g. "home.tags"), the
 * action ("add", "remove", "update", "position") and its data. It moves WAIT -> SENT ->
 * COMPLETE, or to ERROR when the sync fails (and is then sent again).
 */
public class ProfileUpdate extends Entity {

    private static final long serialVersionUID = -3307745437617604218L;

    /**
     * Parcelled by ordinal: append new constants at the end.
     */
    public enum State {
        WAIT,
        SENT,
        COMPLETE,
        ERROR
    }

    private final String name;
    private final String action;
    private final HashMap<String, Object> param;
    private State state = State.WAIT;

    public ProfileUpdate(String name, String action, HashMap<String, Object> param) {
        this.name = name;
        this.action = action;
        this.param = param != null ? param : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    protected ProfileUpdate(Parcel source) {
        super(source);
        name = source.readString();
        action = source.readString();
        param = (HashMap<String, Object>) source.readSerializable();
        state = State.values()[source.readInt()];
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public State getState() {
        return state;
    }

    public void updateState(State state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(action);
        dest.writeSerializable(param);
        dest.writeInt(state.ordinal());
    }

    public static final Parcelable.Creator<ProfileUpdate> CREATOR = new Parcelable.Creator<ProfileUpdate>() {
        @Override
        public ProfileUpdate createFromParcel(Parcel source) {
            return new ProfileUpdate(source);
        }

        @Override
        public ProfileUpdate[] newArray(int size) {
            return new ProfileUpdate[size];
        }
    };
}
