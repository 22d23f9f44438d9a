/*
 * Keeps a network's name and connection state and carries them across a Parcel. The state is
 * written as its enum ordinal and read back by indexing State.values().
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A social network and whether the user's account on it is connected.
 */
public class Network extends Entity {

    private static final long serialVersionUID = 8471126097392311283L;

    /**
     * Parcelled by ordinal: append new constants at the end.
     */
    public enum State {
        CONNECTED,
        DISCONNECTED,
        INVALID
    }

    private String name;
    /**
     * A new network counts as INVALID until setState is called.
     */
    private State state = State.INVALID;

    public Network() {
    }

    protected Network(Parcel source) {
        super(source);
        name = source.readString();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException, and a reordered enum
        // would map a written ordinal to a different state.
        state = State.values()[source.readInt()];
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
        // state must not be null here, or ordinal() throws, and setState does not check it.
        dest.writeInt(state.ordinal());
    }

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel source) {
            return new Network(source);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };
}
