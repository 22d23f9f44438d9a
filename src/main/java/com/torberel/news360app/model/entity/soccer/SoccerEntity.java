package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Theme;

/**
 * A soccer thing that can be followed (the sport, a league, a team) or shown (a match). The
 * connected theme is the feed theme for it, when the server has one; it points back here.
 */
public abstract class SoccerEntity extends Entity {

    private static final long serialVersionUID = -5570346318911689472L;

    private Theme connectedTheme;

    /**
     * Set while the connected theme is being parcelled, so that the theme's copy of this entity
     * is written without the theme again (the theme restores that link when read).
     */
    private transient boolean parcelling;

    public SoccerEntity() {
    }

    protected SoccerEntity(Parcel source) {
        super(source);
        connectedTheme = source.readParcelable(Theme.class.getClassLoader());
        if (connectedTheme != null) {
            connectedTheme.setSoccerEntity(this);
        }
    }

    public Theme getConnectedTheme() {
        return connectedTheme;
    }

    public void setConnectedTheme(Theme connectedTheme) {
        this.connectedTheme = connectedTheme;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (parcelling) {
            dest.writeParcelable(null, flags);
        } else {
            parcelling = true;
            try {
                dest.writeParcelable(connectedTheme, flags);
            } finally {
                parcelling = false;
            }
        }
    }
}
