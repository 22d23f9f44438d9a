package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of push notifications and when the user gets them.
 */
public class PushGroup extends Entity {

    private static final long serialVersionUID = -6861402760216931519L;

    /**
     * The order is the order of the rows in the notifications settings popup, which selects by
     * ordinal.
     */
    /**
     * In the order the notification settings list them (never, auto, always).
     */
    public enum State {
        NEVER,
        AUTO,
        ALWAYS;

        /**
         * The state at that index; an index out of range gives NEVER.
         */
        public static State byOrdinal(int ordinal) {
            State[] states = values();
            return ordinal >= 0 && ordinal < states.length ? states[ordinal] : NEVER;
        }
    }

    private String name;
    private State state = State.NEVER;

    public PushGroup() {
    }

    protected PushGroup(Parcel source) {
        super(source);
        name = source.readString();
        state = State.byOrdinal(source.readInt());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(state.ordinal());
    }

    public static final Parcelable.Creator<PushGroup> CREATOR = new Parcelable.Creator<PushGroup>() {
        @Override
        public PushGroup createFromParcel(Parcel source) {
            return new PushGroup(source);
        }

        @Override
        public PushGroup[] newArray(int size) {
            return new PushGroup[size];
        }
    };
}
